/*
 * Drives the change screen through the example host, with a pattern registered first, and checks
 * the hint text and the type/result/count entries the host collected. The change screen asks for
 * the old pattern and then the new one twice on its own, without starting a separate verify
 * screen.
 */
package com.soltato.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.soltato.pattern.DSChangePattern;
import com.soltato.pattern.DSVerifyPattern;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChangeTest extends ScreenTest {

    @Test
    public void theOldPatternThenTheNewOneTwiceReplacesIt() {
        register(0, 1, 2, 5);
        final List<Activity> created = new ArrayList<Activity>();
        // Records every Activity created from here on, to show that the whole change happens
        // inside the one screen.
        host.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) { created.add(activity); }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            public void onActivityDestroyed(Activity activity) { }
        });
        host.onChangeButton();
        DSChangePattern screen = open(DSChangePattern.class).get();
        assertEquals(Arrays.asList(screen), created);
        assertEquals(string(screen, "pt_m_hint_verify"), hint(screen));
        draw(screen, 0, 1, 2, 5);
        // After the old pattern, drawing the new one twice yields a single entry and closes the
        // screen.
        draw(screen, 6, 7, 8, 5);
        draw(screen, 6, 7, 8, 5);
        assertEquals(Arrays.asList("02/00/0"), host.results);
        assertTrue(screen.isFinishing());

        host.onLockButton();
        DSVerifyPattern verify = open(DSVerifyPattern.class).get();
        // Afterwards the old drawing fails with count 1 and the new one passes with count 0.
        draw(verify, 0, 1, 2, 5);
        draw(verify, 6, 7, 8, 5);
        assertEquals(Arrays.asList("02/00/0", "03/02/1", "03/00/0"), host.results);
    }

    @Test
    public void aWrongOldPatternIsCountedThenLocksUpToTheMaxLockCount() {
        register(0, 1, 2, 5);
        // With a maximum of 2, the change screen locks after five wrong old patterns and closes at
        // the next lock.
        host.pattern.setMaxLockCount(2);
        host.onChangeButton();
        DSChangePattern screen = open(DSChangePattern.class).get();
        lockByWrongTries(screen);
        assertEquals(string(screen, "pt_m_lock", 30), hint(screen));
        // This is drawn while the 30 s lock runs, so even the right old pattern adds no entry and
        // the list stays at four.
        draw(screen, 0, 1, 2, 5);
        assertEquals(Arrays.asList("02/02/1", "02/02/2", "02/02/3", "02/02/4"), host.results);

        idleFor(30);
        draw(screen, 0, 3, 6, 7);
        // Runs the posted work so that the finishing is visible.
        idleFor(0);
        assertEquals("02/07/6", host.results.get(4));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theBeforeVerificationBlockRefusesTheOldPattern() {
        register(0, 1, 2, 5);
        // With the block on, three tries of the right old pattern show pt_m_beforelock. After 1 s
        // the screen asks for the new pattern without having accepted the old one.
        host.pattern.setBeforeVerficationBlock(true);
        host.onChangeButton();
        DSChangePattern screen = open(DSChangePattern.class).get();
        for (int i = 0; i < 3; i++) {
            draw(screen, 0, 1, 2, 5);
        }
        assertEquals(string(screen, "pt_m_beforelock"), hint(screen));
        idleFor(1);
        assertEquals(string(screen, "pt_m_hint_input"), hint(screen));
        draw(screen, 6, 7, 8, 5);
        draw(screen, 6, 7, 8, 5);
        assertEquals(Arrays.asList("02/00/0"), host.results);
    }

    @Test
    public void withNoSavedPatternTheNewOneIsAskedAtOnceAndCancelReports() {
        // No pattern was registered, so the screen starts at the new-pattern hint.
        host.onChangeButton();
        DSChangePattern screen = open(DSChangePattern.class).get();
        assertEquals(string(screen, "pt_m_hint_input"), hint(screen));
        find(screen, "cancel_btn").performClick();
        assertEquals(Arrays.asList("02/05/0"), host.results);
        assertTrue(screen.isFinishing());
    }
}
