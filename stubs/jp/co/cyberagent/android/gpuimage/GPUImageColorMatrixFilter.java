// Stand-in for GPUImage 1.x's GPUImageColorMatrixFilter (jp.co.cyberagent.android.gpuimage), a GL
// shader there: here plain Java.
package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's colour-matrix filter. With the colour as (r, g, b, a) in 0..1, the new
 * colour is {@code M x colour} for the row-major 4x4 matrix M, mixed with the old colour by
 * {@code intensity} (1 = matrix result only). Since alpha is usually 1, the fourth column works as
 * an offset (e.g. -1 and +1 in a row give 1 - r, an invert).
 */
public class GPUImageColorMatrixFilter extends GPUImageFilter {

    private final float intensity;
    private final float[] colorMatrix;

    /**
     * Only this constructor exists here, whereas GPUImage 1.x also has a no-argument one (identity
     * matrix, intensity 1) and setters for the intensity and the matrix.
     */
    public GPUImageColorMatrixFilter(float intensity, float[] colorMatrix) {
        this.intensity = intensity;
        this.colorMatrix = colorMatrix.clone();
    }

    @Override
    protected void onFilterPixels(int[] pixels, int width, int height) {
        float[] m = colorMatrix;
        float keep = 1f - intensity;
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            float a = (c >>> 24) / 255f;
            float r = ((c >> 16) & 0xff) / 255f;
            float g = ((c >> 8) & 0xff) / 255f;
            float b = (c & 0xff) / 255f;
            float nr = m[0] * r + m[1] * g + m[2] * b + m[3] * a;
            float ng = m[4] * r + m[5] * g + m[6] * b + m[7] * a;
            float nb = m[8] * r + m[9] * g + m[10] * b + m[11] * a;
            float na = m[12] * r + m[13] * g + m[14] * b + m[15] * a;
            pixels[i] = (channel(intensity * na + keep * a) << 24)
                    | (channel(intensity * nr + keep * r) << 16)
                    | (channel(intensity * ng + keep * g) << 8)
                    | channel(intensity * nb + keep * b);
        }
    }

    /** A 0..1 value as a clamped 0..255 channel. */
    private static int channel(float value) {
        int v = Math.round(value * 255f);
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
