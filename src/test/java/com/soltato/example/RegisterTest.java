/*
 * Covers the register screen the host opens while nothing is saved: the first drawing, then the
 * same drawing again to save it. The tests cover a short drawing, a mismatch on the second
 * drawing, stepping back by key and by button, and the report made when the screen is torn down.
 */
package com.soltato.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.soltato.pattern.DSRegisterPattern;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class RegisterTest extends ScreenTest {

    @Test
    public void theSameDrawingTwiceIsSaved() {
        host.onLockButton();
        DSRegisterPattern screen = open(DSRegisterPattern.class).get();
        draw(screen, 0, 1, 2, 5);
        assertEquals(string(screen, "pt_m_hint_reinput"), hint(screen));
        draw(screen, 0, 1, 2, 5);
        assertEquals(Arrays.asList("01/00/0"), host.results);
        assertTrue(screen.isFinishing());
        assertTrue(host.pattern.getPatternState());
    }

    @Test
    public void aShortDrawingAdvancesNothingAndAMismatchStaysAtReinput() {
        host.onLockButton();
        DSRegisterPattern screen = open(DSRegisterPattern.class).get();
        draw(screen, 0, 1, 2);
        // Three cells are refused with the hint formatted with 4, and they do not count as the
        // first drawing.
        assertEquals(string(screen, "pt_m_short", 4), hint(screen));
        draw(screen, 0, 1, 2, 5);
        // A different second drawing leaves the screen at the repeat stage, so the first drawing
        // still stands and is matched at the next draw.
        draw(screen, 0, 1, 2, 5, 8);
        assertEquals(string(screen, "pt_m_mismatch"), hint(screen));
        draw(screen, 0, 1, 2, 5);
        assertEquals(Arrays.asList("01/00/0"), host.results);
    }

    @Test
    public void cancelStepsBackFromReinputThenReports() {
        host.onLockButton();
        DSRegisterPattern screen = open(DSRegisterPattern.class).get();
        draw(screen, 0, 1, 2, 5);
        // A back key press returns to the first stage without reporting or closing.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(string(screen, "pt_m_hint_input"), hint(screen));
        assertTrue(host.results.isEmpty());
        assertFalse(screen.isFinishing());
        draw(screen, 6, 7, 8, 5);
        draw(screen, 0, 1, 2, 5);
        assertEquals(string(screen, "pt_m_mismatch"), hint(screen));
        // After back_btn and then cancel_btn, the host holds exactly one entry.
        find(screen, "back_btn").performClick();
        find(screen, "cancel_btn").performClick();
        assertEquals(Arrays.asList("01/05/0"), host.results);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void leavingTheScreenReportsCancelOnce() {
        host.onLockButton();
        ActivityController<DSRegisterPattern> screen = open(DSRegisterPattern.class);
        // Destroying the screen reports once and leaves nothing saved.
        screen.pause().stop().destroy();
        assertEquals(Arrays.asList("01/05/0"), host.results);
        assertFalse(host.pattern.getPatternState());
    }
}
