/*
 * Covers the verify screen the host opens once a pattern is saved. The tests cover right and wrong
 * drawings, the lock after five wrong tries and its doubling, the maximum lock count, a lock time
 * stored long ago, the reset button, settings changed between tries, and cancel and back.
 */
package com.soltato.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import com.soltato.pattern.DSPattern;
import com.soltato.pattern.DSVerifyPattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystem;

import java.time.Duration;
import java.util.Arrays;

public class VerifyTest extends ScreenTest {

    @Test
    public void theSavedPatternPassesAndAWrongOneIsCounted() {
        register(0, 1, 2, 5);
        host.onLockButton();
        DSVerifyPattern screen = open(DSVerifyPattern.class).get();
        draw(screen, 0, 3, 6, 7);
        // The fail hint is formatted with the wrong tries so far and the host's limit of 5.
        assertEquals(string(screen, "pt_m_fail", 1, 5), hint(screen));
        draw(screen, 0, 1, 2, 5);
        assertEquals(Arrays.asList("03/02/1", "03/00/0"), host.results);
        assertTrue(screen.isFinishing());
        // A pass sets the count back to 0.
        assertEquals(0, host.pattern.getTryCount());
    }

    @Test
    public void theLockCountsDownAndDoubles() {
        register(0, 1, 2, 5);
        host.onLockButton();
        DSVerifyPattern screen = open(DSVerifyPattern.class).get();
        lockByWrongTries(screen);
        assertEquals(string(screen, "pt_m_lock", 30), hint(screen));
        idleFor(1);
        // The countdown shows 29 after 1 s of the 30 s lock.
        assertEquals(string(screen, "pt_m_lock", 29), hint(screen));
        draw(screen, 0, 1, 2, 5);
        // The right drawing made during the lock adds nothing, so the four entries come from the
        // first four wrong tries.
        assertEquals(4, host.results.size());

        idleFor(29);
        // After 30 s, one more wrong try locks again, now for 60 s, which is double the first
        // lock.
        draw(screen, 0, 3, 6, 7);
        idleFor(0);
        assertEquals(string(screen, "pt_m_lock", 60), hint(screen));
        idleFor(60);
        draw(screen, 0, 1, 2, 5);
        assertEquals("03/00/0", host.results.get(4));
    }

    @Test
    public void theMaxLockCountIsReported() {
        register(0, 1, 2, 5);
        // With a maximum of 1, the first lock ends the screen with 03/07/5, and a screen opened
        // later closes at once, repeating that entry.
        host.pattern.setMaxLockCount(1);
        host.onLockButton();
        DSVerifyPattern screen = open(DSVerifyPattern.class).get();
        lockByWrongTries(screen);
        assertEquals("03/07/5", host.results.get(4));
        assertTrue(screen.isFinishing());
        host.onLockButton();
        assertTrue(open(DSVerifyPattern.class).get().isFinishing());
        assertEquals(Arrays.asList("03/07/5", "03/07/5"), host.results.subList(4, 6));
    }

    @Test
    public void aLockOlderThanTwentyFiveDaysHasEnded() {
        register(0, 1, 2, 5);
        host.onLockButton();
        lockByWrongTries(open(DSVerifyPattern.class).get());
        // Stores a "locktime" 30 days in the past, which the screen treats as an ended lock,
        // showing the hint " ".
        PreferenceManager.getDefaultSharedPreferences(host).edit()
                .putLong("locktime", ShadowSystem.currentTimeMillis() - Duration.ofDays(30).toMillis()).commit();
        host.onLockButton();
        DSVerifyPattern screen = open(DSVerifyPattern.class).get();
        assertEquals(" ", hint(screen));
        draw(screen, 0, 1, 2, 5);
        assertEquals("03/00/0", host.results.get(host.results.size() - 1));
    }

    @Test
    public void theResetButtonShowsWhenEnabledAndReports() {
        register(0, 1, 2, 5);
        // Enabling the reset button makes it visible, and a click on it gives 03/06/0.
        host.pattern.setResetCallbackEnable(true);
        host.onLockButton();
        DSVerifyPattern screen = open(DSVerifyPattern.class).get();
        View reset = find(screen, "reset_callback_btn");
        assertEquals(View.VISIBLE, reset.getVisibility());
        reset.performClick();
        assertEquals(Arrays.asList("03/06/0"), host.results);
    }

    @Test
    public void settingsChangedWhileFailuresArePendingCloseTheScreen() {
        register(0, 1, 2, 5);
        host.onLockButton();
        draw(open(DSVerifyPattern.class).get(), 0, 3, 6, 7);
        // A new DSPattern with a limit of 3 instead of 5 is made while one wrong try is pending,
        // and the next verify screen closes during create with 03/08/1.
        new DSPattern(host, host, 3, 30).verifyPattern();
        DSVerifyPattern screen = Robolectric.buildActivity(DSVerifyPattern.class,
                shadowOf(host).getNextStartedActivity()).create().get();
        assertEquals(Arrays.asList("03/02/1", "03/08/1"), host.results);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cancelAndBackReportCancel() {
        register(0, 1, 2, 5);
        host.onLockButton();
        find(open(DSVerifyPattern.class).get(), "cancel_btn").performClick();
        host.onLockButton();
        // Only the back key's down event is sent, and that alone reports.
        open(DSVerifyPattern.class).get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("03/05/0", "03/05/0"), host.results);
    }
}
