/*
 * Drives the share screen under Robolectric and checks what it does. The screen is reached either
 * by pressing done in the blur editor or through AppTestSupport.shareScreen with a SavedHistory
 * source. The tests check the intents its buttons start, how a Remove_Watermark broadcast treats
 * the saved picture, and the dialogs raised by back. Each test reads the picture's path from the
 * screen's uri extra and compares the file's bytes or decoded bitmap before and after. Started
 * intents come off the shadow's queue one at a time, so each click is checked before the next.
 * Broadcasts and dialog clicks are checked only after the main looper is idled or a toast is
 * awaited.
 */
package com.is.picamera.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.is.picamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareImageActivityTest {

    /**
     * Picks a picture into the blur editor, presses done, and builds the share screen from the
     * intent the editor started, so the screen opens on the file the editor just saved.
     */
    private static ShareImageActivity openFromDone() throws Exception {
        AdjustEffectsActivityCenter editor = AppTestSupport.pickAndOpen(R.id.btn_blur_editor, AdjustEffectsActivityCenter.class);
        editor.findViewById(R.id.done).performClick();
        return Robolectric.buildActivity(ShareImageActivity.class, AppTestSupport.awaitStartedActivity(editor)).setup().get();
    }

    @Test
    public void sharesRatesAndGoesHome() throws Exception {
        ShareImageActivity share = openFromDone();
        // The uri extra holds a plain file path, which is why it is wrapped in a File here and
        // compared against Uri.fromFile below.
        File saved = new File(share.getIntent().getStringExtra("uri"));

        share.findViewById(R.id.btn_share).performClick();
        // getNextStartedActivity takes the oldest intent not yet read, so each button's intent has
        // to be read right after its own click.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));

        share.findViewById(R.id.btn_rate).performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.is.picamera"),
                shadowOf(share).getNextStartedActivity().getData());

        share.findViewById(R.id.btn_home).performClick();
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Exact equality on the flags: any further flag on the home intent makes this fail.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
        // Going home also finishes the share screen.
        assertTrue(share.isFinishing());
    }

    @Test
    public void removeWatermarkActsOnlyOnceAdsAreDisabled() throws Exception {
        ShareImageActivity share = openFromDone();
        File saved = new File(share.getIntent().getStringExtra("uri"));
        byte[] watermarked = Files.readAllBytes(saved.toPath());

        // The first broadcast comes with isAdsDisabled unset, so the file must stay byte for byte
        // the same and the watermark layout must stay visible.
        share.sendBroadcast(new Intent("Remove_Watermark"));
        // Idling the main looper delivers the broadcast before the checks run.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(watermarked, Files.readAllBytes(saved.toPath()));
        assertEquals(View.VISIBLE, share.findViewById(R.id.lay_watermark).getVisibility());

        // commit() writes the flag synchronously, so it is in place before the second broadcast is
        // sent.
        PreferenceManager.getDefaultSharedPreferences(share).edit().putBoolean("isAdsDisabled", true).commit();
        share.sendBroadcast(new Intent("Remove_Watermark"));
        // The removal ends in a toast, so the test waits until any toast has been shown instead of
        // idling just once.
        AppTestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);

        // The rewritten file must decode to the same pixels as the editor's static
        // withoutwatermark bitmap, and its path must have been passed to the media scanner.
        assertTrue(BitmapFactory.decodeFile(saved.getPath()).sameAs(AdjustEffectsActivityCenter.withoutwatermark));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
        assertEquals(View.GONE, share.findViewById(R.id.lay_watermark).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.lay_btn).getVisibility());
    }

    @Test
    public void removeWatermarkKeepsAPictureItHasNoCleanCopyOf() throws Exception {
        // A screen opened from saved history has no clean copy of its picture: with ads disabled
        // the broadcast still ends in a toast, but the file's bytes must not change.
        ShareImageActivity share = AppTestSupport.shareScreen("SavedHistory").get();
        File saved = new File(share.getIntent().getStringExtra("uri"));
        byte[] picture = Files.readAllBytes(saved.toPath());

        PreferenceManager.getDefaultSharedPreferences(share).edit().putBoolean("isAdsDisabled", true).commit();
        share.sendBroadcast(new Intent("Remove_Watermark"));
        AppTestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertArrayEquals(picture, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void backAsksWhetherTheUserLikesTheApp() throws Exception {
        ShareImageActivity share = AppTestSupport.shareScreen("SavedHistory").get();
        // A history picture shows no watermark layout, even before any broadcast.
        assertEquals(View.GONE, share.findViewById(R.id.lay_watermark).getVisibility());

        answerLikeDialog(share, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.is.pipcamera"),
                shadowOf(share).getNextStartedActivity().getData());

        // Negative on the like dialog leads to a second dialog, whose positive button starts a
        // SENDTO mail intent.
        answerLikeDialog(share, DialogInterface.BUTTON_NEGATIVE);
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        Intent mail = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getData().toString().startsWith("mailto:support@mail.example?"));

        // With checkActivities(true), starting an intent that no activity resolves throws, so the
        // mail attempt now fails and the screen must show the email_error toast instead.
        shadowOf(share.getApplication()).checkActivities(true);
        answerLikeDialog(share, DialogInterface.BUTTON_NEGATIVE);
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(share.getString(R.string.email_error), ShadowToast.getTextOfLatestToast());

        // Negative on both dialogs must leave the screen open.
        answerLikeDialog(share, DialogInterface.BUTTON_NEGATIVE);
        answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(!share.isFinishing());
    }

    /**
     * Presses back to raise the like dialog, then answers it with the given button.
     */
    private static void answerLikeDialog(ShareImageActivity share, int button) {
        share.onBackPressed();
        answerLatestDialog(button);
    }

    /**
     * Clicks the given button on the newest dialog, then idles the main looper so that work posted
     * by the click, such as a follow-up dialog or a started intent, is done before the caller
     * checks. The cast fails if the newest dialog is not an AlertDialog.
     */
    private static void answerLatestDialog(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
