// Stand-in for GPUImage 1.x's GPUImageFilter (jp.co.cyberagent.android.gpuimage), which is a GL
// shader there. Here a filter is a plain-Java operation on a pixel array.
package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's base filter: the identity. Subclasses override
 * {@link #onFilterPixels(int[], int, int)}.
 */
public class GPUImageFilter {

    /**
     * Only a no-argument constructor exists here, whereas GPUImage's filter can also take vertex
     * and fragment shader sources.
     */
    public GPUImageFilter() {
    }

    /**
     * Applies the effect in place to {@code pixels}, non-premultiplied ARGB colours in rows of
     * {@code width}. The base filter leaves them unchanged.
     */
    protected void onFilterPixels(int[] pixels, int width, int height) {
    }
}
