// Stand-in for GPUImage 1.x's GPUImageGaussianBlurFilter (jp.co.cyberagent.android.gpuimage), a GL
// shader there: here a plain-Java approximation by three box blurs.
package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's Gaussian blur: three box-blur passes of radius {@code blurSize} pixels,
 * close to a Gaussian with that standard deviation.
 */
public class GPUImageGaussianBlurFilter extends GPUImageFilter {

    private float blurSize = 1f;

    /** Sets the blur strength in pixels (rounded; 0 leaves the picture unchanged). */
    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }

    @Override
    protected void onFilterPixels(int[] pixels, int width, int height) {
        // Rounded and used as a pixel radius, whereas in GPUImage 1.x blurSize scales the spacing
        // of the shader's samples.
        GPUImageBoxBlurFilter.blur(pixels, width, height, Math.round(blurSize), 3);
    }
}
