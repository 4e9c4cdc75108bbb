// Stand-in for GPUImage 1.x's GPUImageBoxBlurFilter (jp.co.cyberagent.android.gpuimage), a GL
// shader there: here a plain-Java box blur.
package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's box blur: each pixel becomes the mean of the square of radius
 * {@code blurSize} pixels around it (edges clamped), computed with running sums, one pass per
 * direction.
 */
public class GPUImageBoxBlurFilter extends GPUImageFilter {

    private float blurSize = 1f;

    /** Sets the blur radius in pixels (rounded; 0 leaves the picture unchanged). */
    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }

    @Override
    protected void onFilterPixels(int[] pixels, int width, int height) {
        // Rounding turns blurSize into a pixel radius, so values below 0.5 change nothing. In
        // GPUImage 1.x, blurSize instead scales the spacing of a fixed set of shader samples.
        blur(pixels, width, height, Math.round(blurSize), 1);
    }

    /**
     * Box-blurs {@code pixels} in place with the given radius, {@code passes} times (three passes
     * come close to a Gaussian blur). O(pixels) per pass, whatever the radius.
     */
    static void blur(int[] pixels, int width, int height, int radius, int passes) {
        if (radius <= 0 || width == 0 || height == 0) {
            return;
        }
        int[] temp = new int[pixels.length];
        for (int i = 0; i < passes; i++) {
            // Rows into columns, then the columns (now rows) back.
            blurRowsTransposed(pixels, temp, width, height, radius);
            blurRowsTransposed(temp, pixels, height, width, radius);
        }
    }

    /** Blurs each row of {@code in} (width x height) and writes it as a column of {@code out}. */
    private static void blurRowsTransposed(int[] in, int[] out, int width, int height, int radius) {
        int div = 2 * radius + 1;
        int last = width - 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = in[row + Math.min(Math.max(i, 0), last)];
                sa += c >>> 24;
                sr += (c >> 16) & 0xff;
                sg += (c >> 8) & 0xff;
                sb += c & 0xff;
            }
            for (int x = 0; x < width; x++) {
                out[x * height + y] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
                int add = in[row + Math.min(x + radius + 1, last)];
                int drop = in[row + Math.max(x - radius, 0)];
                sa += (add >>> 24) - (drop >>> 24);
                sr += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
                sg += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
                sb += (add & 0xff) - (drop & 0xff);
            }
        }
    }
}
