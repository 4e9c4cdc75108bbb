// Stand-in for the app's own ad library (com.is.picamera.activity.adslibrary). There is no ad
// server here, so no interstitial ever loads.
package com.is.picamera.activity.adslibrary;

import android.content.Context;

/**
 * Stand-in for the app's ad library entry point. {@link #loadInterstitialAds(String)} has no
 * server to load from, so {@link #isLoaded()} stays false.
 */
public class Ads_init {

    public Ads_init(String applicationId, String secretKey) {
    }

    /** Whether an interstitial is loaded; false here, as nothing loads. */
    public static boolean isLoaded() {
        return false;
    }

    /** Shows the loaded interstitial; with nothing loaded it shows nothing. */
    public static void showInterstitialAd(Context context, String devName) {
    }

    /** Would load an interstitial for the package; no server here, so it stays unloaded. */
    public void loadInterstitialAds(String packageName) {
    }
}
