// Stand-in for GPUImage 1.x (jp.co.cyberagent.android.gpuimage.GPUImage), a GPU renderer. OpenGL
// can't run under Robolectric and only 2.x is served (in other packages), so this stand-in applies
// the filter in plain Java on the bitmap's pixels.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for GPUImage 1.x: applies the set {@link GPUImageFilter} on the CPU.
 */
public class GPUImage {

    private GPUImageFilter filter = new GPUImageFilter();

    /**
     * The context is ignored, whereas GPUImage 1.x checks it for OpenGL ES 2.0 support and throws
     * when that is missing.
     */
    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** Nothing to do: there is no GL surface; the filter runs in {@link #getBitmapWithFilterApplied}. */
    public void requestRender() {
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size holding the filter's effect on the given
     * bitmap; the given bitmap is left unchanged.
     */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        filter.onFilterPixels(pixels, width, height);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
