/*
 * Drives a bare PatternView laid out at 300 x 300 with the shared touch helper, recording the
 * pattern length at each listener call in detected. The tests check that the hash follows the
 * cells and their order, that a cell is taken once, that the static lock flag drops touches, and
 * that each draw reads colours and width from DSPattern.
 */
package com.soltato.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.soltato.patternview.PatternView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PatternViewTest extends ScreenTest {

    /**
     * Records the colour and stroke width of each drawLine call instead of drawing, so that
     * onDraw's segments can be compared as strings.
     */
    static class RecordingCanvas extends Canvas {
        final List<String> lines = new ArrayList<String>();

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            lines.add(Integer.toHexString(paint.getColor()) + " " + paint.getStrokeWidth());
        }
    }

    final List<Integer> detected = new ArrayList<Integer>();

    PatternView newView() {
        final PatternView view = new PatternView(host, null);
        // Gives the view its size, which addCellAt needs to place cells.
        view.layout(0, 0, 300, 300);
        view.setOnPatternDetectedListener(new PatternView.OnPatternDetectedListener() {
            public void onPatternDetected() {
                detected.add(view.getPatternLength());
            }
        });
        return view;
    }

    @Test
    public void theSameDrawingGivesTheSameHashAndAnotherAnother() {
        PatternView view = newView();
        draw(view, 0, 1, 2, 5);
        String first = view.getHashPatternString();
        draw(view, 0, 1, 2, 5);
        assertEquals(first, view.getHashPatternString());
        draw(view, 5, 2, 1, 0);
        assertNotEquals(first, view.getHashPatternString());
        // A fresh view with no cells also hashes differently.
        assertNotEquals(first, newView().getHashPatternString());
    }

    @Test
    public void aCellCountsOnceAndTouchesDoNothingWhileLocked() {
        PatternView view = newView();
        // Cell 0 comes back but is not taken again, so three cells are kept and the listener is
        // called once, with 3.
        draw(view, 0, 1, 0, 2);
        // The flag is static, so it is set back at once; a left-over true would stop every later
        // view.
        PatternView.isLockPattern = true;
        draw(view, 3, 4, 5, 6);
        PatternView.isLockPattern = false;
        assertEquals(Arrays.asList(3), detected);
        assertEquals(3, view.getPatternLength());
    }

    @Test
    public void theLineIsPaintedInTheCustomColoursAndWidth() {
        PatternView view = newView();
        draw(view, 0, 1, 2);
        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);
        float density = host.getResources().getDisplayMetrics().density;
        // Three cells make two segments, drawn in the default colour at 6 dp.
        assertEquals(Arrays.asList("ff2196f3 " + 6 * density, "ff2196f3 " + 6 * density), canvas.lines);

        // The first colour paints the normal drawing, and the second paints it after wrongPattern.
        // Both changes show without touching the view again.
        host.pattern.setPatternViewCustom("#FF0000", "#00FF00", 10);
        canvas.lines.clear();
        view.draw(canvas);
        view.wrongPattern();
        view.draw(canvas);
        assertEquals(Arrays.asList("ffff0000 " + 10 * density, "ffff0000 " + 10 * density,
                "ff00ff00 " + 10 * density, "ff00ff00 " + 10 * density), canvas.lines);
    }
}
