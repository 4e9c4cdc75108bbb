/*
 * Robolectric tests of the focus-blur editor, each opened through AppTestSupport.pickAndOpen on a
 * 200x150 checkerboard. They check that Done saves and opens the share screen, that a failed save
 * shows a toast and opens nothing, that the blur functions blur without touching their source,
 * where the line blur is centred, that the chosen blur survives a reopen, and how touches and bars
 * change the sharp circle. The tests read the editor's static fields (withoutwatermark,
 * resizedBitmap, CropActivity.selectedBitmap), so what they see is whatever the last opened editor
 * left there. Two helpers compare pixels: assertSharpAround checks a short diagonal that must stay
 * unblurred, and sharpShare counts pixels that are still pure black or white.
 */
package com.is.picamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.is.picamera.R;
import com.is.picamera.activity.util.ExifUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdjustEffectsActivityCenterTest {

    @Test
    public void doneSavesThePictureAndOpensTheShareScreen() throws Exception {
        AdjustEffectsActivityCenter editor = AppTestSupport.pickAndOpen(R.id.btn_blur_editor, AdjustEffectsActivityCenter.class);

        // Done saves on a background thread, so the started activity is polled for instead of
        // being read right after the click.
        editor.findViewById(R.id.done).performClick();
        Intent share = AppTestSupport.awaitStartedActivity(editor);

        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("AdjustEffect", share.getStringExtra("activity"));
        File saved = new File(share.getStringExtra("uri"));
        assertTrue(saved.isFile());
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // The picture fitted to the screen's width, with the logo merged while ads are on.
        assertEquals(editor.getResources().getDisplayMetrics().widthPixels, picture.getWidth());
        // withoutwatermark is a static field of the editor; the saved file must differ from it, so
        // something was merged in after that bitmap was taken.
        assertFalse(picture.sameAs(AdjustEffectsActivityCenter.withoutwatermark));
    }

    @Test
    public void failedSaveSaysSoAndOpensNoShareScreen() throws Exception {
        AdjustEffectsActivityCenter editor = AppTestSupport.pickAndOpen(R.id.btn_blur_editor, AdjustEffectsActivityCenter.class);
        // A file where the pictures folder belongs, so nothing can be saved in it.
        File pictures = editor.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // File.delete only removes an empty directory, so this fails loudly if earlier files are
        // still in the folder; createNewFile then puts a plain file at the folder's path.
        assertTrue(pictures.delete() && pictures.createNewFile());

        editor.findViewById(R.id.done).performClick();
        // The failure is reported from the save thread, so the toast is polled for while the main
        // looper is idled.
        AppTestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(editor.getString(R.string.save_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void blursBlurAndLeaveTheirSourceUnchanged() {
        Bitmap source = AppTestSupport.picture(120, 120);
        // Both blurs must return new bitmaps; the comparison with a freshly built checkerboard
        // below fails if either one wrote into source.
        Bitmap simple = ExifUtils.fastblur(source, 1, 10);
        Bitmap line = RadialBlur.doRadialBlur(source, 60, 60, 0.02f);

        assertTrue(source.sameAs(AppTestSupport.picture(120, 120)));
        // Across the whole 120 px square, fewer than 10% of pixels may stay pure, that is under
        // 1440 of 14400.
        assertTrue(sharpShare(simple, 0, 120) < 0.1);
        // The corner square [0, 20) lies far from the centre (60, 60), so at least half of its 400
        // pixels must be blurred.
        assertTrue(sharpShare(line, 0, 20) < 0.5);
        assertSharpAround(source, line, 60, 60);
    }

    @Test
    public void lineBlurCentresOnThePictureThenOnTheTouchedPoint() throws Exception {
        // Choosing the box blur on a first editor makes the second opening start with the box blur
        // chosen, as the reopen test also shows.
        AppTestSupport.pickAndOpen(R.id.btn_blur_editor, AdjustEffectsActivityCenter.class)
                .findViewById(R.id.imag_blur_box).performClick();
        AdjustEffectsActivityCenter editor = AppTestSupport.pickAndOpen(R.id.btn_blur_editor, AdjustEffectsActivityCenter.class);
        // Made on the first load while the box blur was chosen, before any touch.
        assertSharpAround(CropActivity.selectedBitmap, editor.lineBlurBitmap, 100, 75);

        editor.findViewById(R.id.imag_blur_line).performClick();
        // The touch starts an AsyncTask; a fresh paused executor holds it until runAll, and idling
        // the main looper then delivers its result.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // The 200x150 picture is shown larger; this touch is at (175, 125) in the picture.
        float shown = AdjustEffectsActivityCenter.resizedBitmap.getWidth() / 200f;
        editor.findViewById(R.id.overlay_image).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 175 * shown, 125 * shown, 0));
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertSharpAround(CropActivity.selectedBitmap, editor.lineBlurBitmap, 175, 125);
    }

    /** The blur left the pixels on the diagonal through (x, y) as they are in the source. */
    private static void assertSharpAround(Bitmap source, Bitmap blurred, int x, int y) {
        // Checks three pixels, (x-1, y-1), (x, y) and (x+1, y+1). The caller must keep all of them
        // inside both bitmaps, or getPixel throws.
        for (int d = -1; d <= 1; d++) {
            assertEquals(source.getPixel(x + d, y + d), blurred.getPixel(x + d, y + d));
        }
    }

    /** Share of pure black or white pixels in the square [from, to) of a checkerboard picture. */
    private static double sharpShare(Bitmap b, int from, int to) {
        int sharp = 0;
        for (int y = from; y < to; y++) {
            for (int x = from; x < to; x++) {
                int p = b.getPixel(x, y);
                // Color.BLACK and Color.WHITE are opaque; any mix of the two matches neither.
                sharp += (p == Color.BLACK || p == Color.WHITE) ? 1 : 0;
            }
        }
        // If from equals to, this is 0 / 0.0, which is NaN; every comparison with NaN is false, so
        // the caller's assertion fails.
        return sharp / (double) ((to - from) * (to - from));
    }

    @Test
    public void chosenBlurIsMarkedAndComesBackOnReopen() throws Exception {
        AdjustEffectsActivityCenter editor = AppTestSupport.pickAndOpen(R.id.btn_blur_editor, AdjustEffectsActivityCenter.class);
        // All five preview thumbnails must be filled once loading has run.
        for (int preview : new int[]{R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5}) {
            assertNotNull(((ImageView) editor.findViewById(preview)).getDrawable());
        }
        editor.findViewById(R.id.imag_blur_box).performClick();
        editor.findViewById(R.id.back).performClick();
        assertTrue(editor.isFinishing());

        // A new instance is opened after the old one finished, so the choice has to come from
        // stored state.
        AdjustEffectsActivityCenter reopened = AppTestSupport.pickAndOpen(R.id.btn_blur_editor, AdjustEffectsActivityCenter.class);

        // A white label marks the chosen blur and a black label one that is not chosen, so the box
        // choice must show on txtx4.
        assertEquals(Color.WHITE, ((TextView) reopened.findViewById(R.id.txtx4)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) reopened.findViewById(R.id.txtx2)).getCurrentTextColor());
    }

    @Test
    public void touchAndBarsMoveResizeAndFadeTheSharpCircle() throws Exception {
        AdjustEffectsActivityCenter editor = AppTestSupport.pickAndOpen(R.id.btn_blur_editor, AdjustEffectsActivityCenter.class);
        editor.findViewById(R.id.imag_blur_simple).performClick();
        ImageView overlay = editor.findViewById(R.id.overlay_image);
        View outline = editor.findViewById(R.id.drawView);

        // A tap at (60, 60) sets the circle's centre: the mask is clear there, opaque in the far
        // corner, and still mostly opaque 90 px to the right.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 60, 60, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 60, 60, 0));
        Bitmap mask = ((BitmapDrawable) overlay.getDrawable()).getBitmap();
        assertEquals(0, Color.alpha(mask.getPixel(60, 60)));
        // The corner pixel is taken 2 px in from the edge, inside the bitmap.
        assertEquals(255, Color.alpha(mask.getPixel(mask.getWidth() - 2, mask.getHeight() - 2)));
        assertTrue(Color.alpha(mask.getPixel(150, 60)) > 200);
        assertEquals(View.VISIBLE, outline.getVisibility());
        // idleFor advances the looper clock, so the outline's delayed hide runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, outline.getVisibility());

        SeekBar radius = editor.findViewById(R.id.seekbar);
        // With a radius near the maximum, the point 90 px to the right, at (150, 60), falls mostly
        // inside the clear circle.
        radius.setProgress(radius.getMax() - 10);
        mask = ((BitmapDrawable) overlay.getDrawable()).getBitmap();
        assertTrue(Color.alpha(mask.getPixel(150, 60)) < 60);
        assertEquals(View.VISIBLE, outline.getVisibility());
        // setProgress does not call onStopTrackingTouch, since only a user drag does, so the test
        // calls it directly to end the change.
        editor.onStopTrackingTouch(radius);
        assertEquals(View.GONE, outline.getVisibility());

        SeekBar transparency = editor.findViewById(R.id.overlay_transparency);
        transparency.setProgress(0);
        // Both ends fit an alpha of progress + 1: 0 gives 1 and 254 gives 255, so the overlay
        // never becomes fully invisible.
        assertEquals(1, overlay.getImageAlpha());
        transparency.setProgress(254);
        assertEquals(255, overlay.getImageAlpha());
    }
}
