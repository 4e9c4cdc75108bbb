/*
 * Helpers for the tests in this package: a checkerboard picture, writing it to a temporary PNG,
 * and driving the start screen's pick through to an editor. pickAndOpen installs a paused
 * AsyncTask executor before building the editor, so the editor's load tasks queue on it; it then
 * runs them and idles the main looper so their results are applied. await polls a condition while
 * idling the looper, for results that arrive from real threads, and awaitStartedActivity and
 * shareScreen build on these steps.
 */
package com.is.picamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user does: from the start screen's pick to an editor, and waits for screens
 * that the app starts from a background thread.
 */
final class AppTestSupport {

    /**
     * Private, so the class is used only through its static methods.
     */
    private AppTestSupport() {
    }

    /** A checkerboard of 4 px black and white squares: sharp everywhere, so any blur shows. */
    static Bitmap picture(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Even block parity is black: (0, 0) is black, (4, 0) is white and (4, 4) is black
                // again, so every 4 px block differs from its neighbours.
                b.setPixel(x, y, ((x / 4 + y / 4) % 2 == 0) ? Color.BLACK : Color.WHITE);
            }
        }
        return b;
    }

    static File writePng(Bitmap b) throws IOException {
        // createTempFile makes a new, uniquely named file on each call, so pictures never
        // overwrite each other.
        File f = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless and ignores the quality argument, so decoding gives back exactly
            // these pixels.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Starts the app, chooses an editor, picks a 200x150 picture and opens the editor it starts. */
    static <T extends Activity> T pickAndOpen(int editorButtonId, Class<T> editorClass) throws IOException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(editorButtonId).performClick();
        ShadowActivity shadow = shadowOf(main);
        // The editor button must start a GET_CONTENT pick; getNextStartedActivity removes it from
        // the queue, so the next call returns the editor intent.
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Hands a file URI back as if the user had picked it.
        shadow.receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(writePng(picture(200, 150)))));
        Intent open = shadow.getNextStartedActivity();
        assertEquals(editorClass.getName(), open.getComponent().getClassName());
        // The start screen has decoded the pick into the static selectedBitmap at full size.
        assertEquals(200, CropActivity.selectedBitmap.getWidth());

        // The editor's AsyncTasks run here, then their results on the main looper.
        PausedExecutorService background = new PausedExecutorService();
        // The executor must be in place before the editor is built, so tasks started while it is
        // set up queue on it.
        ShadowPausedAsyncTask.overrideExecutor(background);
        T editor = Robolectric.buildActivity(editorClass, open).setup().get();
        // runAll runs the background work, and the idle that follows delivers the results posted
        // to the main looper.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /** Waits up to 10 s for work that the app finishes from a background thread. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 100 ms, which is 10 s, idling the main looper each time so that
        // posted results run.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more, so a result that arrived in the last round still
        // passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Waits for the activity to start another, as Done does after saving on a thread. */
    static Intent awaitStartedActivity(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep what it found. Because getNextStartedActivity
        // removes what it returns, the short-circuit stops it being called again once an intent is
        // held.
        await(() -> started[0] != null || (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The share screen on a saved picture, after the start screen ran, as an editor opens it. */
    static ActivityController<ShareImageActivity> shareScreen(String fromActivity) throws IOException {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareImageActivity.class)
                .putExtra("uri", writePng(picture(40, 30)).getPath())
                .putExtra("activity", fromActivity);
        // The controller is returned, not the activity, so tests can pause and resume the screen.
        return Robolectric.buildActivity(ShareImageActivity.class, intent).setup();
    }
}
