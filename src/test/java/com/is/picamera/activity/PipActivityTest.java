/*
 * Robolectric tests of the PIP editor, opened either through the start screen's pick or by open(),
 * which sets the static selectedBitmap before building the activity. They compare pixels of
 * pip.layer, pip.picture or a drawn shot of pip_area with drawables decoded at their own size.
 * Frames are chosen from the list with clickItem, and AdapterData.pipRes holds three drawables per
 * frame (art, mask, shadow) at 3 * (frame - 1). Drags go through the window's root view so they
 * reach the editor as a finger's would, and idle runs work that clicks and setup post to the main
 * looper.
 */
package com.is.picamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.is.picamera.R;
import com.is.picamera.activity.adapter.AdapterData;
import com.is.picamera.activity.adapter.EffectResAdapter;
import com.is.picamera.activity.fragment.TutorialFragment;
import com.is.picamera.activity.util.ExifUtils;
import com.is.picamera.activity.util.GPUImageFilterTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * The PIP editor on Robolectric's 320 x 470 px screen: the picture area is 320 px square and the
 * frame 240 px, the size of the placeholder frame art, so frame pixels map one to one at (40, 40).
 */
@RunWith(RobolectricTestRunner.class)
public class PipActivityTest {

    @Test
    public void frameEffectAndStickerAreSavedAndShared() throws Exception {
        PipActivity pip = AppTestSupport.pickAndOpen(R.id.btn_pip_editor, PipActivity.class);
        View area = pip.findViewById(R.id.pip_area);
        assertEquals(320, area.getHeight());

        // Frame 3: its art is drawn at the frame's place.
        clickItem(pip, 2);
        Bitmap art = decode(AdapterData.pipRes[6]);
        int y = 0;
        // Walks down column 120 to the first fully opaque art pixel; if the column has none,
        // getPixel throws once y leaves the bitmap.
        while (Color.alpha(art.getPixel(120, y)) < 255) {
            y++;
        }
        // Frame pixels map one to one, offset by (40, 40): column 120 of the art is column 160 of
        // the area.
        assertEquals(art.getPixel(120, y), pip.layer.getPixel(160, 40 + y));

        // Effect 3 on the framed picture; then Shuffle picks another one.
        pip.findViewById(R.id.btn_effects).performClick();
        int before = pip.layer.getPixel(160, 160);
        clickItem(pip, 3);
        GPUImage gpuImage = new GPUImage(pip);
        gpuImage.setFilter(GPUImageFilterTools.createFilterForType(pip, AdapterData.effRes[3]));
        // The expected pixel comes from applying the same filter to pip.picture with a separate
        // GPUImage.
        int expected = gpuImage.getBitmapWithFilterApplied(pip.picture).getPixel(160, 160);
        // Makes sure the effect changes this pixel, so the equality below shows the effect was
        // applied.
        assertNotEquals(before, expected);
        assertEquals(expected, pip.layer.getPixel(160, 160));
        pip.findViewById(R.id.btn_shuffle).performClick();
        // Shuffle must choose a different effect from the current one, 3.
        assertNotEquals(3, pip.effect);

        // The first sticker, in the middle of the picture area.
        pip.findViewById(R.id.btn_stickers).performClick();
        clickItem(pip, 0);
        idle();
        // Pixel (64, 64) of the first sticker's icon is expected at the centre of the area, (160,
        // 160).
        int sticker = decode(AdapterData.stckIcon[0]).getPixel(64, 64);
        assertEquals(sticker, shot(area).getPixel(160, 160));

        pip.findViewById(R.id.done).performClick();
        // Unlike the blur editor, Done starts the share screen without waiting on a thread, so the
        // intent is there at once.
        Intent share = shadowOf(pip).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("PipActivity", share.getStringExtra("activity"));
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("uri"));
        assertEquals(320, saved.getWidth());
        assertEquals(sticker, saved.getPixel(160, 160));
        assertEquals(sticker, PipActivity.withoutwatermark.getPixel(160, 160));
        // The logo is merged into the saved file only.
        assertFalse(saved.sameAs(PipActivity.withoutwatermark));
    }

    @Test
    public void theMaskDecidesWhereThePictureIsSharp() {
        // On a checkerboard, sharp pixels are pure black or white and blurred ones are greys, so
        // the red channel alone tells them apart.
        PipActivity pip = open(AppTestSupport.picture(320, 320));
        for (int frame : new int[] {1, 3}) {
            pip.setFrame(frame);
            Bitmap art = decode(AdapterData.pipRes[3 * (frame - 1)]);
            Bitmap mask = decode(AdapterData.pipRes[3 * (frame - 1) + 1]);
            Bitmap shadow = decode(AdapterData.pipRes[3 * (frame - 1) + 2]);
            Bitmap shot = shot(pip.findViewById(R.id.pip_area));
            // Opaque mask, no art: the sharp checkerboard. No mask, shadow or art: the blurred one.
            int sharp = 0, blurred = 0;
            // Samples every third pixel of the 240 px frame, 80 x 80 = 6400 points.
            for (int y = 0; y < 240; y += 3) {
                for (int x = 0; x < 240; x += 3) {
                    int m = Color.alpha(mask.getPixel(x, y));
                    // Skips points covered by art and points where the mask is partly opaque,
                    // because those blend sharp and blurred picture.
                    if (Color.alpha(art.getPixel(x, y)) > 0 || m > 0 && m < 255) {
                        continue;
                    }
                    int red = Color.red(shot.getPixel(40 + x, 40 + y));
                    if (m == 255) {
                        sharp++;
                        // Sharp pixels must be within 8 of black or white.
                        assertTrue(red < 8 || red > 247);
                    } else if (Color.alpha(shadow.getPixel(x, y)) == 0) {
                        blurred++;
                        // Blurred pixels mix black and white into a middle grey between 60 and
                        // 195.
                        assertTrue(red > 60 && red < 195);
                    }
                }
            }
            // Minimum counts, so the checks cannot pass with almost no points sampled.
            assertTrue(sharp > 500 && blurred > 200);
        }
    }

    @Test
    public void aDragMovesTheFrameInFrameModeAndThePictureInImageMode() {
        Bitmap picture = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 320; y++) {
            for (int x = 0; x < 320; x++) {
                // Red rises with x and green with y, from 0 at 0 to 255 at 319, so a shifted
                // picture shows up in any pixel.
                picture.setPixel(x, y, Color.rgb(x * 255 / 319, y * 255 / 319, 0));
            }
        }
        PipActivity pip = open(picture);
        // A copy is taken because the layer bitmap is drawn again after the drag.
        Bitmap before = pip.layer.copy(Bitmap.Config.ARGB_8888, false);
        drag(pip, 20, 10);
        // In frame mode the whole layer moves by (20, 10); sampling below 300 keeps the shifted
        // point inside the 320 px layer.
        for (int y = 0; y < 300; y += 5) {
            for (int x = 0; x < 300; x += 5) {
                assertEquals(before.getPixel(x, y), pip.layer.getPixel(x + 20, y + 10));
            }
        }

        pip.findViewById(R.id.btn_image).performClick();
        before = pip.layer.copy(Bitmap.Config.ARGB_8888, false);
        drag(pip, 20, 10);
        // The frame art stays; the picture in the window moves by the drag.
        assertEquals(before.getPixel(75, 175), pip.layer.getPixel(75, 175));
        // The picture point seen at (170, 170) is now at (190, 180).
        assertEquals(before.getPixel(170, 170), pip.layer.getPixel(190, 180));
        assertNotEquals(before.getPixel(170, 170), pip.layer.getPixel(170, 170));
    }

    @Test
    public void theTutorialWalksThroughEveryStepOnce() {
        PipActivity pip = open(AppTestSupport.picture(320, 320));
        assertTrue(pip.getFragmentManager().findFragmentById(R.id.tutorial_container) instanceof TutorialFragment);

        pip.findViewById(R.id.radio_frame).performClick();
        // While the step waits for its drag, a click is ignored.
        pip.findViewById(R.id.btn_nxt).performClick();
        idle();
        assertTrue(pip.getFragmentManager().findFragmentById(R.id.tutorial_container) instanceof TutorialFragment);
        float frameX = pip.frameX;
        drag(pip, 12, 0);
        // The 12 px drag goes through the tutorial and moves the frame by exactly that much;
        // reaching the next step then shows radio_image.
        assertEquals(frameX + 12, pip.frameX, 0.01);
        assertEquals(View.VISIBLE, pip.findViewById(R.id.radio_image).getVisibility());

        pip.findViewById(R.id.radio_image).performClick();
        float imgX = pip.imgX;
        drag(pip, 12, 0);
        assertEquals(imgX + 12, pip.imgX, 0.01);
        // In image mode only imgX moves; frameX keeps the first drag's value.
        assertEquals(frameX + 12, pip.frameX, 0.01);
        assertEquals(View.VISIBLE, pip.findViewById(R.id.btn_bg).getVisibility());

        pip.findViewById(R.id.btn_bg).performClick();
        SeekBar bar = pip.findViewById(R.id.bg_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Changing the background bar completes that step and shows btn_effect.
        bar.setProgress(60);
        assertEquals(View.VISIBLE, pip.findViewById(R.id.btn_effect).getVisibility());

        pip.findViewById(R.id.btn_effect).performClick();
        RecyclerView list = pip.findViewById(R.id.list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(list.getAdapter() instanceof EffectResAdapter);
        // Next on the last step closes the tutorial.
        pip.findViewById(R.id.btn_nxt).performClick();
        idle();
        assertNull(pip.getFragmentManager().findFragmentById(R.id.tutorial_container));

        // A second opening shows no tutorial, so its completion is stored beyond the first
        // instance.
        pip = open(AppTestSupport.picture(320, 320));
        assertNull(pip.getFragmentManager().findFragmentById(R.id.tutorial_container));
    }

    @Test
    public void aPickedFontPutsTheTypedTextOnThePicture() {
        PipActivity pip = open(AppTestSupport.picture(320, 320));
        ViewGroup area = pip.findViewById(R.id.pip_area);
        int children = area.getChildCount();
        pip.findViewById(R.id.btn_text).performClick();
        idle();
        ViewPager pager = pip.findViewById(R.id.imageviewPager);
        // A swipe to the next page moves the filled circle there.
        pager.beginFakeDrag();
        // Dragging 200 px to the left moves the pager to page 1.
        pager.fakeDragBy(-200);
        pager.endFakeDrag();
        assertEquals(1, pager.getCurrentItem());
        assertCircles(pip, R.id.btn2);
        // Tapping a circle moves the pager to its page.
        pip.findViewById(R.id.btn1).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertCircles(pip, R.id.btn1);

        ((EditText) pip.findViewById(R.id.text_field)).setText("Hello");
        pip.findViewById(R.id.btn2).performClick();
        assertEquals(1, pager.getCurrentItem());
        // The page fragment is found by the tag the pager adapter gives the page at position 1.
        GridView grid = pip.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.imageviewPager + ":1")
                .getView().findViewById(R.id.grid);
        // Picking item 1 appends one TextView to the area, with the typed text in font16.ttf.
        grid.performItemClick(null, 1, 1);
        assertEquals(children + 1, area.getChildCount());
        TextView text = (TextView) area.getChildAt(children);
        assertEquals("Hello", text.getText().toString());
        assertEquals(ExifUtils.typeface(pip, "font16.ttf"), text.getTypeface());

        // The field was emptied: the next pick adds nothing and says why.
        grid.performItemClick(null, 2, 2);
        assertEquals(children + 1, area.getChildCount());
        assertEquals(pip.getString(R.string.enter_text), ShadowToast.getTextOfLatestToast());
    }

    /** Only the given page circle is filled. */
    static void assertCircles(PipActivity pip, int filledId) {
        // Decoded unscaled, so sameAs can compare it exactly with the drawable a circle shows.
        Bitmap filled = decode(R.drawable.ic_fill_circle);
        for (int id : new int[] {R.id.btn1, R.id.btn2, R.id.btn3}) {
            Bitmap shown = ((BitmapDrawable) ((ImageView) pip.findViewById(id)).getDrawable()).getBitmap();
            // Each circle must be filled exactly when it is the given one.
            assertEquals(id == filledId, shown.sameAs(filled));
        }
    }

    static PipActivity open(Bitmap picture) {
        // Set before building, because the editor reads the picture while it is created.
        CropActivity.selectedBitmap = picture;
        PipActivity pip = Robolectric.buildActivity(PipActivity.class).setup().get();
        idle();
        return pip;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Bitmap decode(int drawable) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled false decodes at the drawable's stored pixel size rather than scaling it for
        // screen density, so coordinates match the art's own pixels.
        options.inScaled = false;
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable, options);
    }

    static void clickItem(PipActivity pip, int position) {
        idle();
        ((RecyclerView) pip.findViewById(R.id.list)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** What the view shows, drawn into a bitmap. */
    static Bitmap shot(View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    /**
     * A drag from the middle of the picture area, sent to the window as a finger's would be, so it
     * also passes through the tutorial over the picture area.
     */
    static void drag(PipActivity pip, float dx, float dy) {
        View area = pip.findViewById(R.id.pip_area);
        int[] at = new int[2];
        area.getLocationInWindow(at);
        // Window coordinates of the area's centre, because the root view receives events in window
        // coordinates.
        float x = at[0] + area.getWidth() / 2f, y = at[1] + area.getHeight() / 2f;
        View root = pip.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // All three events share one down time; a single MOVE 10 ms later carries the whole
        // offset, and UP ends at the same point.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }
}
