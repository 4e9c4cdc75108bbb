/*
 * Scales a dp value by the display's density and rounds it to whole pixels, so 10 dp at density
 * 1.5 gives 15 px.
 */
package com.is.picamera.activity.util;

import android.content.Context;

/**
 * Small unit conversions.
 */
public class Util {

    /** Converts density-independent pixels to screen pixels for the context's display. */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
