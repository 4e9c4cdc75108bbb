/*
 * Static, stateless picture helpers. The blur works on an int array, blurring rows and writing
 * them transposed so that one routine serves both directions. The logo and save helpers draw into
 * a new bitmap or write a new file and leave their input bitmaps untouched.
 */
package com.is.picamera.activity.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Picture helpers of the editors: fonts from assets, blurring, the watermark logo and saving.
 */
public class ExifUtils {

    /** Loads the font {@code assetName} from the app's assets. */
    public static Typeface typeface(Context context, String assetName) {
        // Creates a new Typeface on every call; nothing is cached.
        return Typeface.createFromAsset(context.getAssets(), assetName);
    }

    /**
     * Returns a new ARGB_8888 bitmap of the source's size, blurred with a triangle kernel of
     * {@code radius} source pixels (two box-blur passes, O(pixels) whatever the radius). A
     * {@code scale} below 1 shrinks the picture by that factor before blurring and enlarges the
     * result back, which is faster; 1 blurs at full size. The source is left unchanged.
     */
    public static Bitmap fastblur(Bitmap source, float scale, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap work = source;
        int workRadius = radius;
        // A scale of 0 or less, or of 1 or more, blurs at full size.
        if (scale > 0f && scale < 1f) {
            // Never below 1 pixel a side, so a tiny picture or scale still gives a valid bitmap.
            int w = Math.max(1, Math.round(width * scale));
            int h = Math.max(1, Math.round(height * scale));
            work = Bitmap.createScaledBitmap(source, w, h, true);
            // The radius shrinks with the picture: radius 25 at scale 0.5 gives 13 (12.5 rounded
            // up), and radius 1 at 0.4 rounds to 0, which skips blurring.
            workRadius = Math.round(radius * scale);
        }
        int w = work.getWidth();
        int h = work.getHeight();
        int[] pixels = new int[w * h];
        work.getPixels(pixels, 0, w, 0, 0, w, h);
        if (workRadius > 0) {
            // Two box passes of half the radius make a triangle kernel reaching about radius.
            int boxRadius = (workRadius + 1) / 2;
            int[] temp = new int[pixels.length];
            for (int pass = 0; pass < 2; pass++) {
                // Each call blurs rows and writes them as columns, so the first call leaves temp
                // as h x w and the second blurs the original columns and restores the w x h layout
                // in pixels.
                blurRowsTransposed(pixels, temp, w, h, boxRadius);
                blurRowsTransposed(temp, pixels, h, w, boxRadius);
            }
        }
        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, w, 0, 0, w, h);
        // A blur at scale 1 returns the blurred bitmap as it is; a scaled one is enlarged back to
        // the source's size.
        if (w != width || h != height) {
            blurred = Bitmap.createScaledBitmap(blurred, width, height, true);
        }
        return blurred;
    }

    /**
     * Box-blurs each row of {@code in} (width x height) with running sums, edges clamped, and
     * writes the row as a column of {@code out} (height x width), so a second call blurs the
     * other direction and turns the picture back.
     */
    private static void blurRowsTransposed(int[] in, int[] out, int width, int height, int radius) {
        // Every output is the sum of 2r + 1 pixels divided by that count, with edge pixels
        // repeated to fill the window.
        int div = 2 * radius + 1;
        int last = width - 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            // The first window is centred on x = 0: with radius 2 it sums pixel 0 three times,
            // then pixels 1 and 2.
            for (int i = -radius; i <= radius; i++) {
                int c = in[row + Math.min(Math.max(i, 0), last)];
                sa += c >>> 24;
                sr += (c >> 16) & 0xff;
                sg += (c >> 8) & 0xff;
                sb += c & 0xff;
            }
            for (int x = 0; x < width; x++) {
                // Written before the sums slide, so the output for x uses the window from x - r to
                // x + r.
                out[x * height + y] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
                // Each step adds the pixel entering at x + r + 1 and drops the one leaving at x -
                // r, both clamped, so a row costs O(width) whatever the radius.
                int add = in[row + Math.min(x + radius + 1, last)];
                int drop = in[row + Math.max(x - radius, 0)];
                sa += (add >>> 24) - (drop >>> 24);
                sr += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
                sg += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
                sb += (add & 0xff) - (drop & 0xff);
            }
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap of the picture's size with the logo drawn in its bottom-right
     * corner; a logo larger than the picture is scaled down, keeping its shape, to fit.
     */
    public static Bitmap mergelogo(Bitmap picture, Bitmap logo) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(picture, 0, 0, paint);
        // fit is at most 1, so a small logo keeps its size; a 1080 x 1080 picture and a 1200 x 300
        // logo give fit 0.9 and a 1080 x 270 logo along the bottom.
        float fit = Math.min(1f, Math.min((float) width / logo.getWidth(), (float) height / logo.getHeight()));
        float logoWidth = logo.getWidth() * fit;
        float logoHeight = logo.getHeight() * fit;
        canvas.drawBitmap(logo, null, new RectF(width - logoWidth, height - logoHeight, width, height), paint);
        return result;
    }

    /**
     * Writes the bitmap as a PNG file named picamera_&lt;millis&gt;.png in the app's external
     * pictures folder (created if missing) and returns the file's absolute path.
     *
     * @throws IOException if the folder is unavailable or the file can't be written
     */
    public static String saveBitmap(Context context, Bitmap bitmap) throws IOException {
        // getExternalFilesDir returns null when shared storage is not available, and that becomes
        // an IOException.
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (folder == null) {
            throw new IOException("No external pictures folder");
        }
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Can't create " + folder);
        }
        long millis = System.currentTimeMillis();
        File file = new File(folder, "picamera_" + millis + ".png");
        // Two saves within the same millisecond get distinct names.
        for (int i = 1; file.exists(); i++) {
            // If picamera_<millis>.png is taken, the next tries are picamera_<millis>_1.png, then
            // _2 and so on.
            file = new File(folder, "picamera_" + millis + "_" + i + ".png");
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 is ignored; compress returning false becomes an
            // IOException, and the stream is closed either way.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Can't encode " + file);
            }
        }
        return file.getAbsolutePath();
    }
}
