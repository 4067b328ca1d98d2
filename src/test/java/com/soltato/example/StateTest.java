/*
 * Checks that the host's forgot button, through deletePattern, wipes the saved pattern, the
 * wrong-try count and an active lock, so a new pattern can be registered and verified at once.
 */
package com.soltato.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soltato.pattern.DSVerifyPattern;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class StateTest extends ScreenTest {

    @Test
    public void deleteClearsThePatternTheCountAndTheLock() {
        assertFalse(host.pattern.getPatternState());
        register(0, 1, 2, 5);
        assertTrue(host.pattern.getPatternState());
        host.onLockButton();
        ActivityController<DSVerifyPattern> screen = open(DSVerifyPattern.class);
        lockByWrongTries(screen.get());
        screen.pause();
        // All five wrong tries are counted.
        assertEquals(5, host.pattern.getTryCount());

        host.onForgotButton();
        assertFalse(host.pattern.getPatternState());
        assertEquals(0, host.pattern.getTryCount());
        register(6, 7, 8, 5);
        host.onLockButton();
        // Passes at once, even though a lock was running before the delete.
        draw(open(DSVerifyPattern.class).get(), 6, 7, 8, 5);
        assertEquals(Arrays.asList("03/00/0"), host.results);
    }
}
