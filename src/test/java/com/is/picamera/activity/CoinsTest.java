/*
 * Robolectric tests of the CS_Init coin balance. One test spends coins until they run out and the
 * dialog appears. The other opens a store page for a reward package from the share screen and
 * checks that the reward is paid on a resume once, and only once, the package is installed.
 */
package com.is.picamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.TextView;

import com.is.picamera.R;
import com.is.picamera.activity.CSlibrary.CS_Init;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CoinsTest {

    @Test
    public void chargesFiveWhileCoinsLastThenShowsTheDialog() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The balance starts at 10, as the reward test also sees, and each deduction takes 5: 10,
        // then 5, then 0.
        assertTrue(CS_Init.deductCoin(main));
        assertTrue(CS_Init.deductCoin(main));
        assertEquals(0, CS_Init.getCoins(main));
        // A third deduction fails, leaves the balance at 0 and opens the dialog.
        assertFalse(CS_Init.deductCoin(main));

        assertEquals(0, CS_Init.getCoins(main));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.youdonthave), ((TextView) dialog.findViewById(R.id.txt2)).getText().toString());
        // The dialog's ok button dismisses it.
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareScreenPaysTheRewardOnceItsPackageIsInstalled() throws Exception {
        ActivityController<ShareImageActivity> share = AppTestSupport.shareScreen("AdjustEffect");
        ShareImageActivity activity = share.get();
        // Opening the reward sends a VIEW intent to the package's store page, with 20 as the
        // reward.
        CS_Init.launchAppListActivity(activity, "com.example.reward", "Reward", "20");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.reward"), store.getData());
        // A pause and resume runs the share screen's resume check; the package is not installed
        // yet, so the balance stays at 10.
        share.pause().resume();
        assertEquals(10, CS_Init.getCoins(activity));

        PackageInfo reward = new PackageInfo();
        reward.packageName = "com.example.reward";
        shadowOf(activity.getPackageManager()).installPackage(reward);
        share.pause().resume();
        // Once the package is installed, the next resume pays 10 + 20 = 30.
        assertEquals(30, CS_Init.getCoins(activity));
        share.pause().resume();
        // A further resume pays nothing, so the reward is given once.
        assertEquals(30, CS_Init.getCoins(activity));
    }
}
