// Stand-in for the Google Mobile Ads SDK's InterstitialAd (com.google.android.gms.ads). There is
// no ad server here, so an ad never loads.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK's full-screen ad. Loading never succeeds (no ad server), so
 * {@link #isLoaded()} is always false and {@link #show()} shows nothing.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    /** Does nothing: with no ad server, the ad unit is never used. */
    public void setAdUnitId(String adUnitId) {
    }

    /** Does nothing: no ad server, so no ad loads. */
    public void loadAd(AdRequest request) {
    }

    /** Always false: no ad is ever loaded. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows nothing, as no ad is ever loaded. */
    public void show() {
    }
}
