// Stand-in for GPUImage 1.x's GPUImagePixelationFilter (jp.co.cyberagent.android.gpuimage), a GL
// shader there: here plain Java.
package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's pixelation: the picture is cut into squares of {@code pixel} pixels and
 * each square is filled with its mean colour.
 */
public class GPUImagePixelationFilter extends GPUImageFilter {

    private float pixel = 1f;

    /** Sets the square size in pixels (rounded; 1 or less leaves the picture unchanged). */
    public void setPixel(float pixel) {
        this.pixel = pixel;
    }

    @Override
    protected void onFilterPixels(int[] pixels, int width, int height) {
        int size = Math.round(pixel);
        if (size <= 1) {
            return;
        }
        for (int top = 0; top < height; top += size) {
            int bottom = Math.min(top + size, height);
            for (int left = 0; left < width; left += size) {
                int right = Math.min(left + size, width);
                int sa = 0, sr = 0, sg = 0, sb = 0;
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        int c = pixels[y * width + x];
                        sa += c >>> 24;
                        sr += (c >> 16) & 0xff;
                        sg += (c >> 8) & 0xff;
                        sb += c & 0xff;
                    }
                }
                int n = (bottom - top) * (right - left);
                // Each square is filled with its mean colour here, whereas GPUImage's shader fills
                // a square with the single colour it samples at the square's corner.
                int mean = ((sa / n) << 24) | ((sr / n) << 16) | ((sg / n) << 8) | (sb / n);
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        pixels[y * width + x] = mean;
                    }
                }
            }
        }
    }
}
