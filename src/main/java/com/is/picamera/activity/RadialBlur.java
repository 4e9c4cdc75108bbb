/*
 * Reads all pixels into an array once, builds each output pixel from that input array only, and
 * writes the result into a new bitmap, so samples never read pixels that are already blurred.
 */
package com.is.picamera.activity;

import android.graphics.Bitmap;

/**
 * A zoom (radial) blur: streaks pointing at a centre, stronger the farther a pixel is from it.
 */
public class RadialBlur {

    /** Samples averaged per pixel. */
    private static final int SAMPLES = 10;

    /** Streak length as a share of the distance to the centre, per unit of amount. */
    private static final float LENGTH_FACTOR = 5f;

    /**
     * Returns a new ARGB_8888 bitmap of the source's size in which each pixel is the mean of
     * {@value #SAMPLES} samples taken on the line from it towards (cx, cy), over a length of its
     * distance to the centre times amount times {@value #LENGTH_FACTOR} (amount 0.02 gives a tenth
     * of the distance). Pixels near the centre stay sharp. The source is left unchanged.
     */
    public static Bitmap doRadialBlur(Bitmap src, float cx, float cy, float amount) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] in = new int[width * height];
        int[] out = new int[width * height];
        src.getPixels(in, 0, width, 0, 0, width, height);
        // Share of the way to the centre covered by the samples; never past the centre.
        float reach = Math.max(0f, Math.min(1f, amount * LENGTH_FACTOR));
        // Dividing by SAMPLES - 1 puts the first sample on the pixel (t = 0) and the last at t =
        // reach: with reach 0.1, a pixel 90 px from the centre samples every 1 px up to 9 px
        // towards it.
        float step = reach / (SAMPLES - 1);
        for (int y = 0; y < height; y++) {
            float dy = cy - y;
            for (int x = 0; x < width; x++) {
                float dx = cx - x;
                int sa = 0, sr = 0, sg = 0, sb = 0;
                for (int i = 0; i < SAMPLES; i++) {
                    float t = i * step;
                    // The clamp matters when the centre lies outside the bitmap, where samples can
                    // leave it.
                    int sx = clamp(Math.round(x + dx * t), width - 1);
                    int sy = clamp(Math.round(y + dy * t), height - 1);
                    int c = in[sy * width + sx];
                    // The unsigned shift keeps alpha positive; each sum is at most 10 x 255, so it
                    // cannot overflow, and the later division truncates.
                    sa += c >>> 24;
                    sr += (c >> 16) & 0xff;
                    sg += (c >> 8) & 0xff;
                    sb += c & 0xff;
                }
                out[y * width + x] = ((sa / SAMPLES) << 24) | ((sr / SAMPLES) << 16)
                        | ((sg / SAMPLES) << 8) | (sb / SAMPLES);
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, width, 0, 0, width, height);
        return result;
    }

    /** Limits v to 0..max. */
    private static int clamp(int v, int max) {
        return v < 0 ? 0 : (v > max ? max : v);
    }
}
