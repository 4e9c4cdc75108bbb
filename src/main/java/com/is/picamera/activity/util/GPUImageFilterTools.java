/*
 * Maps the editors' integer effect types to GPUImage filters, most of them built from a 4 x 4
 * colour matrix put together by small helpers. FilterAdjuster lets a caller tune the blur and
 * pixelation filters later. Every call creates new filters, so each caller gets its own instance
 * to apply or adjust.
 */
package com.is.picamera.activity.util;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;

/**
 * Builds the app's picture effects as GPUImage filters and adjusts the blur and pixelation
 * filters by a percentage.
 */
public class GPUImageFilterTools {

    /** Luminance weights of red, green and blue. */
    private static final float LR = 0.299f, LG = 0.587f, LB = 0.114f;

    /**
     * A full 4 x 4 matrix passed as it is; cases 1 and 18 share it and differ only in the
     * intensity argument, which blends the matrix result with the original.
     */
    private static final float[] SEPIA = {
            0.3588f, 0.7044f, 0.1368f, 0f,
            0.2990f, 0.5870f, 0.1140f, 0f,
            0.2392f, 0.4696f, 0.0912f, 0f,
            0f, 0f, 0f, 1f};

    /**
     * Returns the filter for effect {@code type}: 0 is no effect (a plain {@link GPUImageFilter}),
     * 1 to 25 are distinct effects (colour changes, two blurs and a pixelation), any other value
     * gives no effect.
     */
    public static GPUImageFilter createFilterForType(Context context, int type) {
        switch (type) {
            case 1: // sepia
                return new GPUImageColorMatrixFilter(1f, SEPIA);
            case 2: // grayscale
                // The weights sum to 1, so a grey pixel keeps its value here and in the saturation
                // matrices.
                return colorMatrix(
                        LR, LG, LB, 0f,
                        LR, LG, LB, 0f,
                        LR, LG, LB, 0f);
            case 3: // invert
                // Each row's fourth value is its offset: red becomes 1 - red, so 0.2 turns into
                // 0.8.
                return colorMatrix(
                        -1f, 0f, 0f, 1f,
                        0f, -1f, 0f, 1f,
                        0f, 0f, -1f, 1f);
            case 4: // brighter
                // Adds 0.2 to each channel: 0.5 becomes 0.7.
                return colorMatrix(
                        1f, 0f, 0f, 0.2f,
                        0f, 1f, 0f, 0.2f,
                        0f, 0f, 1f, 0.2f);
            case 5: // darker
                // Multiplies each channel by 0.6: 0.5 becomes 0.3.
                return scale(0.6f, 0.6f, 0.6f);
            case 6: // high contrast
                // Contrast 1.6 uses offset -0.3: 0.5 stays 0.5, 0.75 becomes 0.9 and 0.25 becomes
                // 0.1.
                return contrast(1.6f);
            case 7: // low contrast, faded
                // Contrast 0.6 uses offset 0.2: 0 becomes 0.2 and 1 becomes 0.8.
                return contrast(0.6f);
            case 8: // vivid
                // Saturation 2 turns each channel into twice itself minus the pixel's grey.
                return saturation(2f);
            case 9: // muted
                return saturation(0.4f);
            case 10: // warm
                return scale(1.15f, 1f, 0.8f);
            case 11: // cool
                return scale(0.8f, 1f, 1.2f);
            case 12: // green tint
                return scale(0.85f, 1.15f, 0.85f);
            case 13: // magenta tint
                return scale(1.15f, 0.85f, 1.15f);
            case 14: // channels rotated: red from blue, green from red, blue from green
                return colorMatrix(
                        0f, 0f, 1f, 0f,
                        1f, 0f, 0f, 0f,
                        0f, 1f, 0f, 0f);
            case 15: // channels rotated the other way
                return colorMatrix(
                        0f, 1f, 0f, 0f,
                        0f, 0f, 1f, 0f,
                        1f, 0f, 0f, 0f);
            case 16: // red channel as grey
                return colorMatrix(
                        1f, 0f, 0f, 0f,
                        1f, 0f, 0f, 0f,
                        1f, 0f, 0f, 0f);
            case 17: // no red (cyan)
                return scale(0f, 1f, 1f);
            case 18: // half sepia
                return new GPUImageColorMatrixFilter(0.5f, SEPIA);
            case 19: // inverted grayscale
                // Each channel becomes 1 minus the grey value.
                return colorMatrix(
                        -LR, -LG, -LB, 1f,
                        -LR, -LG, -LB, 1f,
                        -LR, -LG, -LB, 1f);
            case 20: // polaroid
                return colorMatrix(
                        1.438f, -0.062f, -0.062f, -0.03f,
                        -0.122f, 1.378f, -0.122f, 0.05f,
                        -0.016f, -0.016f, 1.483f, -0.02f);
            case 21: // night blue
                // Red keeps a fifth of the grey, green three tenths, and blue six tenths plus 0.1.
                return colorMatrix(
                        0.2f * LR, 0.2f * LG, 0.2f * LB, 0f,
                        0.3f * LR, 0.3f * LG, 0.3f * LB, 0f,
                        0.6f * LR, 0.6f * LG, 0.6f * LB, 0.1f);
            case 22: // gold duotone
                // Red gets the full grey plus 0.1, green 0.8 of it and blue 0.4 of it.
                return colorMatrix(
                        LR, LG, LB, 0.1f,
                        0.8f * LR, 0.8f * LG, 0.8f * LB, 0f,
                        0.4f * LR, 0.4f * LG, 0.4f * LB, 0f);
            case 23: {
                GPUImageBoxBlurFilter filter = new GPUImageBoxBlurFilter();
                // FilterAdjuster.adjust(40) sets this same size of 4.
                filter.setBlurSize(4f);
                return filter;
            }
            case 24: {
                GPUImageGaussianBlurFilter filter = new GPUImageGaussianBlurFilter();
                filter.setBlurSize(4f);
                return filter;
            }
            case 25: {
                GPUImagePixelationFilter filter = new GPUImagePixelationFilter();
                // FilterAdjuster.adjust(5) would give 5.95, close to this 6.
                filter.setPixel(6f);
                return filter;
            }
            default:
                // Also reached for 0, so negative and unknown types never fail.
                return new GPUImageFilter();
        }
    }

    /** A colour-matrix filter from three rows (red, green, blue); alpha is kept. */
    private static GPUImageFilter colorMatrix(float... rgbRows) {
        // rgbRows must hold at least 12 values; arraycopy throws if there are fewer, and any
        // beyond 12 are ignored.
        float[] m = new float[16];
        System.arraycopy(rgbRows, 0, m, 0, 12);
        // Entries 12 to 14 stay 0 and entry 15 is 1, so alpha passes through unchanged and gets no
        // offset.
        m[15] = 1f;
        return new GPUImageColorMatrixFilter(1f, m);
    }

    /** Multiplies each channel by its factor. */
    private static GPUImageFilter scale(float r, float g, float b) {
        return colorMatrix(
                r, 0f, 0f, 0f,
                0f, g, 0f, 0f,
                0f, 0f, b, 0f);
    }

    /** Spreads the channels away from (k > 1) or towards (k < 1) mid grey. */
    private static GPUImageFilter contrast(float k) {
        // The offset keeps 0.5 fixed: 0.5k + 0.5(1 - k) = 0.5 for any k.
        float offset = 0.5f * (1f - k);
        return colorMatrix(
                k, 0f, 0f, offset,
                0f, k, 0f, offset,
                0f, 0f, k, offset);
    }

    /** Moves the colours away from (s > 1) or towards (s < 1) their grey. */
    private static GPUImageFilter saturation(float s) {
        // Each row mixes the channel (weight s) with the grey (weight t = 1 - s); s = 1 gives the
        // identity, s = 0 plain grayscale.
        float t = 1f - s;
        return colorMatrix(
                LR * t + s, LG * t, LB * t, 0f,
                LR * t, LG * t + s, LB * t, 0f,
                LR * t, LG * t, LB * t + s, 0f);
    }

    /**
     * Sets the strength of a box blur, Gaussian blur or pixelation filter from a percentage;
     * other filters are left as they are.
     */
    public static class FilterAdjuster {

        /**
         * adjust changes the instance passed in, not a copy.
         */
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        /**
         * Blurs get a size of percent / 10 pixels (100 gives 10, 200 gives 20); pixelation gets
         * squares of 1 + 0.99 * percent pixels (0 gives 1, 100 gives 100). Values above 100 give
         * stronger effects; negative values count as 0.
         */
        public void adjust(int percent) {
            // A float, so p / 10f keeps fractions: 15 gives a blur size of 1.5.
            float p = Math.max(percent, 0);
            if (filter instanceof GPUImageBoxBlurFilter) {
                ((GPUImageBoxBlurFilter) filter).setBlurSize(p / 10f);
            } else if (filter instanceof GPUImageGaussianBlurFilter) {
                ((GPUImageGaussianBlurFilter) filter).setBlurSize(p / 10f);
            } else if (filter instanceof GPUImagePixelationFilter) {
                ((GPUImagePixelationFilter) filter).setPixel(1f + 0.99f * p);
            }
        }
    }
}
