/*
 * Checks what the three screens share: texts and an image given through setUICustomValue, the
 * floating window chosen by DSPattern's fifth constructor argument, and a rotation that rebuilds
 * the layout in the new orientation while keeping the stage reached. rotate and root serve the
 * last two tests.
 */
package com.soltato.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltato.pattern.DSChangePattern;
import com.soltato.pattern.DSPattern;
import com.soltato.pattern.DSRegisterPattern;
import com.soltato.pattern.DSVerifyPattern;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Hashtable;

public class ScreensTest extends ScreenTest {

    @Test
    public void theCustomTextsAndImagesShowOnEveryScreen() {
        // assertSame later checks that this very Bitmap is the one shown.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Hashtable<String, Object> image = new Hashtable<String, Object>();
        // The image goes in as a nested table under "data".
        image.put("data", bitmap);
        Hashtable<String, Object> values = new Hashtable<String, Object>();
        values.put("text1", "Bank A");
        values.put("text2", "Second line");
        values.put("text3", "Third line");
        values.put("image2", image);
        // Set once on host.pattern and shown by all three screens opened afterwards.
        host.pattern.setUICustomValue(values);

        host.pattern.registerPattern();
        assertCustomised(open(DSRegisterPattern.class).get(), bitmap);
        host.pattern.verifyPattern();
        assertCustomised(open(DSVerifyPattern.class).get(), bitmap);
        host.pattern.changePattern();
        assertCustomised(open(DSChangePattern.class).get(), bitmap);
    }

    static void assertCustomised(Activity screen, Bitmap bitmap) {
        assertEquals("Bank A", ((TextView) find(screen, "text1")).getText().toString());
        assertEquals("Third line", ((TextView) find(screen, "text3")).getText().toString());
        ImageView image2 = find(screen, "image2");
        assertSame(bitmap, ((BitmapDrawable) image2.getDrawable()).getBitmap());
    }

    @Test
    public void theDialogModeFloatsAndARotationKeepsTheRegisterStage() {
        // With 2 as the fifth argument the screen's window floats; with 0, at the end of the test,
        // it does not.
        new DSPattern(host, host, 5, 30, 2).registerPattern();
        ActivityController<DSRegisterPattern> controller = open(DSRegisterPattern.class);
        DSRegisterPattern screen = controller.get();
        assertTrue(screen.getWindow().isFloating());
        draw(screen, 0, 1, 2, 5);

        rotate(controller, Configuration.ORIENTATION_LANDSCAPE);
        // Landscape gives a horizontal root, and the hint still asks for the repeat, so the first
        // drawing survived the rotation.
        assertEquals(LinearLayout.HORIZONTAL, root(screen).getOrientation());
        assertEquals(string(screen, "pt_m_hint_reinput"), hint(screen));
        draw(screen, 0, 1, 2, 5);
        // The repeat drawn after the rotation saves the pattern, with a single entry.
        assertEquals(Arrays.asList("01/00/0"), host.results);

        new DSPattern(host, host, 5, 30, 0).registerPattern();
        assertFalse(open(DSRegisterPattern.class).get().getWindow().isFloating());
    }

    @Test
    public void aRotationKeepsTheChangeStagePastTheOldPattern() {
        register(0, 1, 2, 5);
        host.onChangeButton();
        ActivityController<DSChangePattern> controller = open(DSChangePattern.class);
        DSChangePattern screen = controller.get();
        draw(screen, 0, 1, 2, 5);
        rotate(controller, Configuration.ORIENTATION_LANDSCAPE);
        rotate(controller, Configuration.ORIENTATION_PORTRAIT);
        assertEquals(LinearLayout.VERTICAL, root(screen).getOrientation());
        // After two rotations the screen still asks for the new pattern rather than the old one
        // again.
        assertEquals(string(screen, "pt_m_hint_input"), hint(screen));
        draw(screen, 6, 7, 8, 5);
        draw(screen, 6, 7, 8, 5);
        assertEquals(Arrays.asList("02/00/0"), host.results);
    }

    static void rotate(ActivityController<?> controller, int orientation) {
        // Copies the current configuration with only the orientation changed; idleFor(0) then runs
        // what the change posted.
        Configuration config = new Configuration(controller.get().getResources().getConfiguration());
        config.orientation = orientation;
        controller.configurationChange(config);
        idleFor(0);
    }

    static LinearLayout root(Activity screen) {
        // Returns the first child of the content view, which is the layout root whose orientation
        // the tests read.
        return (LinearLayout) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }
}
