// Stand-in for the app's own ad library (com.is.picamera.activity.adslibrary): the "more apps"
// label. There is no ad server here.
package com.is.picamera.activity.adslibrary;

import android.widget.TextView;

/**
 * Stand-in for the ad library's "more apps" holder. The start screen creates
 * {@link #otherapps} before the share screen styles it.
 */
public class MoreAppAd {

    /** The "more apps" label; created by the start screen. */
    public static TextView otherapps;
}
