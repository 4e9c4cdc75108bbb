/*
 * Tests of the start screen: it starts with both editor buttons shown and writes a screenshot, a
 * picked picture reaches the blur editor unchanged, and a cancelled pick starts nothing and leaves
 * the screen open.
 */
package com.is.picamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.is.picamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The README's start command runs this: the app starts and its screen is written to target/. */
    @Test
    public void startsAndWritesItsScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = main.getWindow().getDecorView();
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_pip_editor).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_blur_editor).getVisibility());

        // createBitmap throws on a zero width or height, so this also fails if the window was
        // never laid out.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory, and FileOutputStream does not create
        // folders, so target/ must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            assertTrue(shot.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }

    @Test
    public void pickedPictureOpensTheFocusBlurEditor() throws Exception {
        AdjustEffectsActivityCenter editor = AppTestSupport.pickAndOpen(R.id.btn_blur_editor, AdjustEffectsActivityCenter.class);

        // sameAs compares pixels, so the PNG round trip and the decode must have kept the picture
        // exactly.
        assertTrue(CropActivity.selectedBitmap.sameAs(AppTestSupport.picture(200, 150)));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.footer).getVisibility());
    }

    @Test
    public void cancelledPickLeavesTheScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_pip_editor).performClick();
        ShadowActivity shadow = shadowOf(main);

        // A cancelled result comes with no data intent.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);

        assertNull(shadow.getNextStartedActivity());
        assertTrue(!main.isFinishing());
    }
}
