/*
 * Base class for the screen tests, run under Robolectric. Each test gets reset DSPattern settings
 * and a fresh ExampleActivity. open builds the screen the host last started from that very Intent,
 * and draw turns cell numbers into a touch gesture through each cell's centre. register,
 * lockByWrongTries and idleFor build on these to bring a flow to a known state.
 */
package com.soltato.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.soltato.pattern.DSPattern;
import com.soltato.pattern.ItemViewBinder;
import com.soltato.pattern.PatternGrid;
import com.soltato.patternview.PatternView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Runs the screens as the example host does: the host calls DSPattern, and the screen it starts
 * is built from the Intent it sent. Cells are numbered 0 to 8, row by row.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    ExampleActivity host;

    @Before
    public void startHost() {
        // DSPattern keeps its settings in static fields, which outlive a test.
        DSPattern.mMaxLockCount = 0;
        DSPattern.mBeforeVerficationBlock = false;
        DSPattern.mFullScreenFlag = true;
        DSPattern.mLineColor = null;
        DSPattern.mMismatchLineColor = null;
        DSPattern.mLineWidthDP = 0;
        // The binder is a shared instance, so its data is cleared as well.
        ItemViewBinder.getInstance().setData(null);
        // setup runs the host through onCreate, so host.pattern exists before any test uses it.
        host = Robolectric.buildActivity(ExampleActivity.class).setup().get();
    }

    <T extends Activity> ActivityController<T> open(Class<T> screen) {
        // Takes the host's next started Intent off the queue and fails if it is for another
        // screen.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen gets the same Intent the host sent, and setup brings it to resumed, ready for
        // touches.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    static void draw(Activity screen, int... cells) {
        draw((PatternView) find(screen, "dialog_patternview_certification"), cells);
    }

    static void draw(PatternView view, int... cells) {
        // Cell n lies in column n % 3 and row n / 3; for example, cell 5 in a 300 x 300 view is
        // touched at (250, 150).
        float cellWidth = view.getWidth() / 3f;
        float cellHeight = view.getHeight() / 3f;
        for (int i = 0; i < cells.length; i++) {
            // The first cell starts the gesture and the rest are moves. The final lift repeats the
            // last cell, which PatternView skips as already taken.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            touch(view, action, (cells[i] % 3 + 0.5f) * cellWidth, (cells[i] / 3 + 0.5f) * cellHeight);
        }
        touch(view, MotionEvent.ACTION_UP, (cells[cells.length - 1] % 3 + 0.5f) * cellWidth,
                (cells[cells.length - 1] / 3 + 0.5f) * cellHeight);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Draws a wrong pattern as often as the example host allows, which starts the lock. */
    static void lockByWrongTries(Activity screen) {
        // Five matches the wrong-try limit the example host passes to DSPattern.
        for (int i = 0; i < 5; i++) {
            draw(screen, 0, 3, 6, 7);
        }
        // Runs posted work so that the lock shows before the caller checks it.
        idleFor(0);
    }

    void register(int... cells) {
        host.onLockButton();
        Activity screen = open(com.soltato.pattern.DSRegisterPattern.class).get();
        draw(screen, cells);
        draw(screen, cells);
        // Clears the entries left by registering, so each test's list holds only its own entries.
        host.results.clear();
    }

    static <V extends View> V find(Activity screen, String id) {
        return screen.findViewById(PatternGrid.getIdResource(screen, id));
    }

    static String hint(Activity screen) {
        return ((TextView) find(screen, "dialog_patternview_text")).getText().toString();
    }

    static String string(Activity screen, String name, Object... args) {
        return screen.getString(PatternGrid.getStringResource(screen, name), args);
    }

    /**
     * Moves the main looper's clock forward, which runs delayed messages such as a lock countdown.
     */
    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
