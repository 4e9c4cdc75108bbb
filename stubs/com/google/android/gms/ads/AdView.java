// Stand-in for the Google Mobile Ads SDK's AdView (com.google.android.gms.ads). There is no ad
// server here: the view inflates from XML and stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad SDK's banner view: an empty layout that can be inflated from XML.
 */
public class AdView extends LinearLayout {

    public AdView(Context context) {
        super(context);
    }

    /**
     * The ad size and ad unit attributes in XML go unread, unlike the SDK's AdView.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Does nothing: there is no ad server to load from. */
    public void loadAd(AdRequest request) {
    }
}
