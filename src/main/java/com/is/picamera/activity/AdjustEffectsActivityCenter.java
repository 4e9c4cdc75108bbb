/*
 * Lets the user pick one of five blur effects for a cropped photo while keeping a sharp,
 * soft-edged circular focus area. onCreate fits the photo to the screen, restores the last chosen
 * effect from shared preferences and starts a background task that blurs the full-size bitmap (on
 * the first run it also builds all five preview blurs). The blurred result is scaled to display
 * size and drawn in an overlay above the sharp image with a circular hole cut out, so the sharp
 * picture shows through the hole. Touches move the hole, one seek bar sets its radius and another
 * the overlay opacity. Done captures the composed view, may merge a logo, saves it on a worker
 * thread and opens the share screen.
 */
package com.is.picamera.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.is.picamera.R;
import com.is.picamera.activity.util.ExifUtils;
import com.is.picamera.activity.util.GPUImageFilterTools;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;

public class AdjustEffectsActivityCenter extends Activity implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    ImageView baseImageView;
    RelativeLayout completeImageLayout;
    /**
     * Blurred bitmap scaled to the display size; loadBitmapForFocusEffectForSeek cuts the focus
     * hole from it, so it must be set before any mask is drawn.
     */
    Bitmap scaledBitmap;
    Bitmap displayedBitmap;
    ImageView overlayImage;
    SeekBar overlayTransparencySeekBar;
    String savedUri;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;
    SeekBar radiusSeekBar;
    String operationArg;
    TextView tapHintText;
    Boolean hintHidden = false;
    int initialAlpha = 50;
    Boolean unusedFlagS = false;
    Boolean finishOnResume = false;
    /**
     * Softness of the circle edge, used as the BlurMaskFilter radius; each mask draw overwrites it
     * from the screen or bitmap width.
     */
    float focusRadius = 60;
    int unusedValueV = 50;
    int unusedValueW = 1;
    /**
     * Set in onCreate to alphaOffset + 1, which is 2, and used only by getValueOfFocusRadius.
     */
    int radiusDivisor = 4;
    int unusedValueY = 0;
    /**
     * Focus centre in overlay (display) pixels. Zero in both coordinates is treated by the line
     * blur as no touch yet.
     */
    float touchX = 0, touchY = 0;
    /**
     * True until the first blur task finishes. That first result sets up the base image, the
     * radius seek bar, the centred focus point and the previews.
     */
    boolean firstLoad = true;
    private View[] blurButtons = new View[5];
    private TextView[] blurLabels = new TextView[5];
    Button backButton, doneButton;
    static float screenWidth, screenHeight;
    /**
     * Static, so it outlives this activity instance; taken from CropActivity.selectedBitmap in
     * onCreate.
     */
    static Bitmap sourceBitmap;
    ImageView previewImage1, previewImage2, previewImage3, previewImage4, previewImage5;
    Bitmap originalBitmap, simpleBlurBitmap, lineBlurBitmap, glassBlurBitmap, boxBlurBitmap, pixelBlurBitmap;
    RelativeLayout footerLayout;
    /**
     * True until the first background run has filled every preview bitmap; later runs recompute
     * only the selected blur.
     */
    boolean blursPending = true;
    int heightPx = 0, widthPx = 0;
    /**
     * Static display-sized copy of the photo, written by resizeSelectedImage. Its size is used to
     * scale blurs and touch points between display and full resolution.
     */
    static Bitmap resizedBitmap;
    /**
     * Added to the transparency seek bar progress, so progress 0..254 gives alpha 1..255.
     */
    int alphaOffset = 1;
    LinearLayout logoLayout;
    Bitmap finalBitmap;
    static Boolean backPending = false;
    static Boolean exitPending = false;
    /**
     * circleRadius is the focus circle radius in display pixels, shared by the seek bar, touches
     * and every mask redraw.
     */
    int overlayAlpha = 0, circleRadius = 250;
    /**
     * Guards against overlapping blur tasks: cleared when a task starts and set again in
     * onPostExecute.
     */
    boolean needsBlurRun = true;
    /**
     * Static copy of the last captured image before any logo is merged, written by the Done
     * handler.
     */
    public static Bitmap withoutwatermark;

    SharedPreferences defaultPrefs;
    AdView adView;
    static Bitmap currentBitmap;
    DrawerCircleView drawerCircleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, otherwise the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_add_overlays);

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        adView = (AdView) findViewById(R.id.adView);
        // Ads are requested only while the stored flag allows them, and the view is hidden when no
        // network is connected.
        if (!defaultPrefs.getBoolean("isAdsDisabled", false)) {
            AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);
            if (!isNetworkAvailable()) {
                adView.setVisibility(View.GONE);
            }
        }

        tapHintText = (TextView) findViewById(R.id.tap_to_touch);

        tapHintText.setTypeface(ExifUtils.typeface(this, "lanenar.ttf"), Typeface.BOLD);


        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        drawerCircleView = (DrawerCircleView) findViewById(R.id.drawView);
        drawerCircleView.setVisibility(View.GONE);

        baseImageView = (ImageView) findViewById(R.id.imageView);
        completeImageLayout = (RelativeLayout) findViewById(R.id.complete_image);
        overlayImage = (ImageView) findViewById(R.id.overlay_image);
        radiusSeekBar = (SeekBar) findViewById(R.id.seekbar);
        // The thumb tint is applied only from Jelly Bean on; older devices keep the default thumb.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            radiusSeekBar.getThumb().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
        }

        logoLayout = (LinearLayout) findViewById(R.id.logo_ll);


        footerLayout = (RelativeLayout) findViewById(R.id.footer);
        //preview images
        previewImage1 = (ImageView) findViewById(R.id.img1);
        previewImage2 = (ImageView) findViewById(R.id.img2);
        previewImage3 = (ImageView) findViewById(R.id.img3);
        previewImage4 = (ImageView) findViewById(R.id.img4);
        previewImage5 = (ImageView) findViewById(R.id.img5);


        //set buttons

        blurButtons[0] = findViewById(R.id.imag_blur_line);
        blurButtons[1] = findViewById(R.id.imag_blur_simple);
        blurButtons[2] = findViewById(R.id.imag_blur_glassrine);
        blurButtons[3] = findViewById(R.id.imag_blur_box);
        blurButtons[4] = findViewById(R.id.imag_blur_pixl);
        // Labels are stored at the same indexes as their buttons, and setSelected relies on that
        // pairing.
        blurLabels[0] = (TextView) findViewById(R.id.txtx2);
        blurLabels[1] = (TextView) findViewById(R.id.txtx1);
        blurLabels[2] = (TextView) findViewById(R.id.txtx3);
        blurLabels[3] = (TextView) findViewById(R.id.txtx4);
        blurLabels[4] = (TextView) findViewById(R.id.txtx5);
        blurButtons[0].setOnClickListener(this);
        blurButtons[1].setOnClickListener(this);
        blurButtons[2].setOnClickListener(this);
        blurButtons[3].setOnClickListener(this);
        blurButtons[4].setOnClickListener(this);

        // Screen size must be known before resizeSelectedImage fits the photo and before any mask
        // is drawn, because the edge softness is screenWidth / 10.
        getScreenDimens();
        overlayTransparencySeekBar = (SeekBar) findViewById(R.id.overlay_transparency);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            overlayTransparencySeekBar.getThumb().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
        }

        // With alphaOffset 1, the range 0..254 maps to overlay alpha 1..255.
        overlayTransparencySeekBar.setMax(254);

        // This runs before the listener is registered, so it does not fire onProgressChanged. The
        // starting alpha is set at the end of onCreate to 50 + 121 = 171, the same value as 1 +
        // 170.
        overlayTransparencySeekBar.setProgress(170);
        sourceBitmap = CropActivity.selectedBitmap;
        radiusDivisor = alphaOffset + 1;
        // Reads the static resizedBitmap, which is filled by the resize call further down. The
        // value is replaced by screenWidth / 10 the first time a mask is drawn.
        focusRadius = getValueOfFocusRadius();


        overlayTransparencySeekBar.setOnSeekBarChangeListener(this);

        doneButton = (Button) findViewById(R.id.done);
        doneButton.setOnClickListener(this);

        overlayImage.setAlpha(initialAlpha + 121);


        // Also stores the static resizedBitmap; the layout is then sized to it and centred, so
        // overlay coordinates match bitmap pixels.
        Bitmap resizedBitmap = resizeSelectedImage(sourceBitmap);
        final ViewGroup.LayoutParams params = completeImageLayout.getLayoutParams();
        params.width = resizedBitmap.getWidth();
        params.height = resizedBitmap.getHeight();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) params;
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        completeImageLayout.setLayoutParams(lp);


        // The blurs are computed from this full-size bitmap, not the display copy, and are then
        // scaled down for display.
        originalBitmap = CropActivity.selectedBitmap;

        ////////////////call blur effects

        prefsEditor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        String line = prefs.getString("line", null);
        String simple = prefs.getString("simple", null);
        String glass = prefs.getString("glass", null);
        String box = prefs.getString("box", null);
        // The preference keys act as one-hot flags. With no stored "line" key (the first run),
        // line blur is chosen and saved. Otherwise the first key equal to "yes" wins, and pixel
        // blur is the fallback.
        if (line == null) {
            setSelected(R.id.imag_blur_line);
            prefsEditor.putString("line", "yes");
            prefsEditor.commit();

        } else if (line.equals("yes")) {
            setSelected(R.id.imag_blur_line);

        } else if (simple.equals("yes")) {
            setSelected(R.id.imag_blur_simple);

        } else if (glass.equals("yes")) {
            setSelected(R.id.imag_blur_glassrine);

        } else if (box.equals("yes")) {
            setSelected(R.id.imag_blur_box);

        } else {
            setSelected(R.id.imag_blur_pixl);

        }


        LongOperation longOperation = new LongOperation();
        // Argument "1" tells onPostExecute to draw the circle outline once the blur is shown.
        if (needsBlurRun) {
            longOperation.execute("1");
            needsBlurRun = false;
        }
        overlayImage.setOnTouchListener(this);

    }

    /**
     * Computes the currently selected blur off the UI thread. On its first run it also computes
     * the four other blurs used as previews. The result is handed to onPostExecute on the UI
     * thread.
     */
    private class LongOperation extends AsyncTask<String, Void, Bitmap> {
        ProgressDialog dialog;
        Bitmap result;

        /**
         * Runs on the UI thread before doInBackground, so the dialog is visible while the blurs
         * are computed.
         */
        protected void onPreExecute() {
            dialog = new ProgressDialog(AdjustEffectsActivityCenter.this);
            dialog.setMessage(getResources().getString(R.string.plzwait));
            dialog.show();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Stored in a field so onPostExecute can tell the initial run ("1") from a
            // touch-triggered rerun ("").
            operationArg = params[0];

            // The selection is re-read here because a click may have changed it after onCreate.
            // The same key order as onCreate decides which blur is primary.
            String simple = prefs.getString("simple", "No name defined");
            String line = prefs.getString("line", "No name defined");
            String glass = prefs.getString("glass", "No name defined");
            String box = prefs.getString("box", "No name defined");

            if (simple.equals("yes")) {
                // ExifUtils.fastblur is called with arguments 1 and 60 on the full-size bitmap.
                simpleBlurBitmap = ExifUtils.fastblur(originalBitmap, 1, 60);

                result = simpleBlurBitmap;


                // Only the first run fills the remaining previews, so later runs cost one blur
                // each.
                if (blursPending) {
                    // The preview radial blur is centred on the image at strength 0.02f.
                    lineBlurBitmap = RadialBlur.doRadialBlur(originalBitmap, originalBitmap.getWidth() / 2, originalBitmap.getHeight() / 2, 0.02f);
                    glassBlurBitmap = gaussianBlur();
                    boxBlurBitmap = boxBlur();
                    pixelBlurBitmap = pixelBlur();
                    blursPending = false;
                }


            } else if (line.equals("yes")) {

                // Zero touch coordinates mean no touch yet, so the radial blur is centred on the
                // image. A touch is in display pixels and is scaled to the full-size original.
                if (touchX != 0 && touchY != 0) {
                    // Example: a touch at (540, 405) on a 1080x810 display with a 4000x3000
                    // original maps to a centre of (2000, 1500).
                    lineBlurBitmap = RadialBlur.doRadialBlur(originalBitmap, touchX * originalBitmap.getWidth() / resizedBitmap.getWidth(), touchY * originalBitmap.getHeight() / resizedBitmap.getHeight(), 0.02f);

                } else {
                    lineBlurBitmap = RadialBlur.doRadialBlur(originalBitmap, originalBitmap.getWidth() / 2, originalBitmap.getHeight() / 2, 0.02f);

                }
                result = lineBlurBitmap;
                if (blursPending) {
                    simpleBlurBitmap = ExifUtils.fastblur(originalBitmap, 1, 60);
                    glassBlurBitmap = gaussianBlur();
                    boxBlurBitmap = boxBlur();
                    pixelBlurBitmap = pixelBlur();
                    blursPending = false;
                }

            } else if (glass.equals("yes")) {
                glassBlurBitmap = gaussianBlur();

                result = glassBlurBitmap;
                if (blursPending) {
                    simpleBlurBitmap = ExifUtils.fastblur(originalBitmap, 1, 60);
                    lineBlurBitmap = RadialBlur.doRadialBlur(originalBitmap, originalBitmap.getWidth() / 2, originalBitmap.getHeight() / 2, 0.02f);
                    boxBlurBitmap = boxBlur();
                    pixelBlurBitmap = pixelBlur();
                    blursPending = false;
                }
            } else if (box.equals("yes")) {
                boxBlurBitmap = boxBlur();

                result = boxBlurBitmap;
                if (blursPending) {
                    simpleBlurBitmap = ExifUtils.fastblur(originalBitmap, 1, 60);
                    lineBlurBitmap = RadialBlur.doRadialBlur(originalBitmap, originalBitmap.getWidth() / 2, originalBitmap.getHeight() / 2, 0.02f);
                    glassBlurBitmap = gaussianBlur();
                    pixelBlurBitmap = pixelBlur();
                    blursPending = false;
                }
            } else {

                pixelBlurBitmap = pixelBlur();
                result = pixelBlurBitmap;
                if (blursPending) {
                    simpleBlurBitmap = ExifUtils.fastblur(originalBitmap, 1, 60);
                    lineBlurBitmap = RadialBlur.doRadialBlur(originalBitmap, originalBitmap.getWidth() / 2, originalBitmap.getHeight() / 2, 0.02f);
                    glassBlurBitmap = gaussianBlur();
                    boxBlurBitmap = boxBlur();
                    blursPending = false;
                }
            }

            // Returns the full-size blurred bitmap; scaling to display size happens on the UI
            // thread.
            return result;
        }


        @Override
        protected void onPostExecute(Bitmap result) {
            dialog.dismiss();
            scaledBitmap = result;
            displayedBitmap = result;
            currentBitmap = result;
            // Scales the full-size blur to the display size so overlay pixels line up with the
            // base image and touch coordinates.
            scaledBitmap = Bitmap.createScaledBitmap(result, resizedBitmap.getWidth(), resizedBitmap.getHeight(), false);
            overlayImage.setImageBitmap(scaledBitmap);
            if (firstLoad) {
                baseImageView.setImageBitmap(resizedBitmap);
                // Both values are half the scaled height, so either branch gives the same result.
                // Example: height 810 gives a seek bar maximum of 405 and a starting radius of
                // 202.
                float maximum = scaledBitmap.getHeight() / 2;
                float halfHeight = scaledBitmap.getHeight() / 2;

                if (maximum > halfHeight) {
                    radiusSeekBar.setMax((int) maximum);
                    circleRadius = (int) (maximum / 2);
                } else {
                    radiusSeekBar.setMax((int) halfHeight);
                    circleRadius = (int) (halfHeight / 2);

                }
                radiusSeekBar.setProgress(circleRadius);
                radiusSeekBar.setOnSeekBarChangeListener(AdjustEffectsActivityCenter.this);
                // The first focus point is the centre of the displayed image, for example (540,
                // 405) for 1080x810.
                touchX = scaledBitmap.getWidth() / 2;
                touchY = scaledBitmap.getHeight() / 2;
                loadBitmapForFocusEffectForSeek(circleRadius, touchX, touchY);
                // Previews are filled only once, since later runs recompute only the selected
                // blur.
                previewImage1.setImageBitmap(simpleBlurBitmap);
                previewImage2.setImageBitmap(lineBlurBitmap);
                previewImage3.setImageBitmap(glassBlurBitmap);
                previewImage4.setImageBitmap(boxBlurBitmap);
                previewImage5.setImageBitmap(pixelBlurBitmap);
                footerLayout.setVisibility(View.VISIBLE);
                firstLoad = false;
            } else {
                loadBitmapForFocusEffectForSeek(circleRadius, touchX, touchY);

            }


            // Only the initial run shows the circle outline; touch-triggered reruns pass "" and
            // leave it as it is.
            if (operationArg.equals("1")) {
                drawerCircleView.setVisibility(View.VISIBLE);
                drawerCircleView.setValuesOnCanvas(circleRadius, touchX, touchY, true);

            }
            // Allows the next touch to start another line-blur rerun.
            needsBlurRun = true;

        }

    }

    // Shows the chosen blur under the focus circle, or a hint if it is not ready yet
    private void callMethod(Bitmap bitmap) {
        if (bitmap != null) {
            scaledBitmap = bitmap;
            displayedBitmap = bitmap;
            currentBitmap = bitmap;
            // Preview bitmaps are full size, so each is scaled to the display copy before the mask
            // is cut.
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, resizedBitmap.getWidth(), resizedBitmap.getHeight(), false);
            overlayImage.setImageBitmap(scaledBitmap);
            loadBitmapForFocusEffectForSeek(circleRadius, touchX, touchY);
            drawerCircleView.setVisibility(View.VISIBLE);
            drawerCircleView.setValuesOnCanvas(circleRadius, touchX, touchY, true);
        } else {
            Toast.makeText(this, getResources().getString(R.string.blur_select), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Uses the smaller side of the display bitmap divided by radiusDivisor. Example: 1080x810 with
     * divisor 2 gives 810 / 2 = 405, using integer division. With no display bitmap it divides the
     * stored heightPx instead.
     */
    private float getValueOfFocusRadius() {
        if (resizedBitmap != null) {
            widthPx = resizedBitmap.getWidth();
            heightPx = resizedBitmap.getHeight();
            if (widthPx > heightPx) {
                focusRadius = heightPx / radiusDivisor;
            } else if (heightPx > widthPx) {
                focusRadius = widthPx / radiusDivisor;

            } else if (heightPx == widthPx) {
                focusRadius = widthPx / radiusDivisor;

            }
        } else {
            focusRadius = heightPx / radiusDivisor;
            Log.e("complete else  <200 , w=" + widthPx, "h=" + heightPx);
        }

        return focusRadius;
    }

    /**
     * Also stores radius in circleRadius. The returned scaledBitmap is unchanged; the masked
     * result goes only to overlayImage.
     */
    private Bitmap loadBitmapForFocusEffectForSeek(int radius, float currentX, float currentY) {


        circleRadius = radius;
        // Example: a 1080-pixel-wide screen gives a blur edge of 108 pixels.
        focusRadius = screenWidth / 10;

        Paint defaultPaint = new Paint();
        defaultPaint.setStyle(Paint.Style.FILL);
        defaultPaint.setMaskFilter(new BlurMaskFilter(focusRadius, BlurMaskFilter.Blur.NORMAL));
        defaultPaint.setAntiAlias(true);

        // A fresh transparent bitmap on each call, so a previous circle never remains.
        final Bitmap bitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas newCanvas = new Canvas(bitmap);
        Path path = new Path();
        // Coordinates and radius are in display pixels, the same space as scaledBitmap and the
        // overlay view.
        path.addCircle(currentX, currentY, circleRadius, Path.Direction.CW);

        // Draws an opaque, blur-edged disc. It becomes the hole, with a soft fade at its rim.
        newCanvas.drawPath(path, defaultPaint);
        // SRC_OUT keeps the blurred source only where the disc is not, so the overlay is blurred
        // outside the circle and clear inside it. The mask filter is removed so the bitmap itself
        // is not softened.
        defaultPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        defaultPaint.setMaskFilter(null);
        newCanvas.drawBitmap(scaledBitmap, 0, 0, defaultPaint);
        overlayImage.setImageBitmap(bitmap);
        return scaledBitmap;
    }


    /**
     * Same hole-cutting steps as loadBitmapForFocusEffectForSeek, but centred on the stored touch
     * point, with edge softness of one tenth of the bitmap width. Returns the radius it stored.
     */
    public int defaultAppliedFocusEffect(int radius) {
        circleRadius = radius;
        focusRadius = scaledBitmap.getWidth()/10;
        Bitmap tempBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas newCanvas = new Canvas(tempBitmap);
        Paint defaultPaint = new Paint();
        defaultPaint.setMaskFilter(new BlurMaskFilter(focusRadius, BlurMaskFilter.Blur.NORMAL));
        defaultPaint.setAntiAlias(true);
        Path path = new Path();

        path.addCircle(touchX, touchY, circleRadius, Path.Direction.CCW);
        newCanvas.drawPath(path, defaultPaint);
        defaultPaint.setMaskFilter(null);
        defaultPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        newCanvas.drawBitmap(scaledBitmap, 0, 0, defaultPaint);
        overlayImage.setImageBitmap(tempBitmap);
        return circleRadius;
    }


    /**
     * Stacks the overlay above the base through a LayerDrawable. Both layers are stretched to the
     * base bitmap's size in a new ARGB_8888 bitmap.
     */
    public Bitmap applySelectedOverlay(Bitmap baseImage, Bitmap overlay, int alpha) {
        Bitmap result = Bitmap.createBitmap(baseImage.getWidth(), baseImage.getHeight(), Bitmap.Config.ARGB_8888);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{
                new BitmapDrawable(baseImage), new BitmapDrawable(overlay)});
        Canvas canvas = new Canvas(result);
        layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        layerDrawable.draw(canvas);
        return result;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Each blur button stores a one-hot selection in preferences, highlights itself and
            // shows its precomputed blur. Before the first task finishes, the bitmap may be null
            // and callMethod shows a hint instead.
            case R.id.imag_blur_simple:
                setSelected(R.id.imag_blur_simple);
                prefsEditor.putString("simple", "yes");
                prefsEditor.putString("line", "no");
                prefsEditor.putString("glass", "no");
                prefsEditor.putString("box", "no");
                prefsEditor.putString("pixl", "no");
                prefsEditor.commit();
                callMethod(simpleBlurBitmap);
                break;


            case R.id.imag_blur_line:
                setSelected(R.id.imag_blur_line);
                prefsEditor.putString("simple", "no");
                prefsEditor.putString("line", "yes");
                prefsEditor.putString("glass", "no");
                prefsEditor.putString("box", "no");
                prefsEditor.putString("pixl", "no");
                prefsEditor.commit();
                callMethod(lineBlurBitmap);
                break;


            case R.id.imag_blur_glassrine:
                setSelected(R.id.imag_blur_glassrine);
                prefsEditor.putString("simple", "no");
                prefsEditor.putString("line", "no");
                prefsEditor.putString("glass", "yes");
                prefsEditor.putString("box", "no");
                prefsEditor.putString("pixl", "no");
                prefsEditor.commit();
                callMethod(glassBlurBitmap);
                break;


            case R.id.imag_blur_box:
                setSelected(R.id.imag_blur_box);
                prefsEditor.putString("simple", "no");
                prefsEditor.putString("line", "no");
                prefsEditor.putString("glass", "no");
                prefsEditor.putString("box", "yes");
                prefsEditor.putString("pixl", "no");
                prefsEditor.commit();
                callMethod(boxBlurBitmap);
                break;


            case R.id.imag_blur_pixl:
                setSelected(R.id.imag_blur_pixl);
                prefsEditor.putString("simple", "no");
                prefsEditor.putString("line", "no");
                prefsEditor.putString("glass", "no");
                prefsEditor.putString("box", "no");
                prefsEditor.putString("pixl", "yes");
                prefsEditor.commit();
                callMethod(pixelBlurBitmap);
                break;


            case R.id.done:
                // The drawing cache captures the layout as shown: the sharp base image plus the
                // masked overlay at its current alpha.
                completeImageLayout.setDrawingCacheEnabled(true);
                Bitmap withoutLogoBitmapFinal = Bitmap.createBitmap(completeImageLayout.getDrawingCache());
                completeImageLayout.setDrawingCacheEnabled(false);

                // The logo layout is made visible only long enough to capture it, then hidden
                // again.
                logoLayout.setVisibility(View.VISIBLE);
                logoLayout.setDrawingCacheEnabled(true);
                Bitmap currentLogoBitmap = Bitmap.createBitmap(logoLayout.getDrawingCache());
                logoLayout.setDrawingCacheEnabled(false);
                logoLayout.setVisibility(View.GONE);

                withoutwatermark = withoutLogoBitmapFinal;

                // When ads are disabled, the image is saved without the logo.
                if (defaultPrefs.getBoolean("isAdsDisabled", false)) {
                    finalBitmap = withoutLogoBitmapFinal;
                } else {
                    finalBitmap = ExifUtils.mergelogo(withoutLogoBitmapFinal, currentLogoBitmap);
                }

                // Not cancelable, so the share step only runs after the worker thread dismisses
                // the dialog.
                final ProgressDialog dialog = ProgressDialog.show(AdjustEffectsActivityCenter.this, "", getString(R.string.plzwait), true);
                dialog.setCancelable(false);
                // Saving runs off the main thread. If saveBitmap throws, savedUri stays null and
                // the dismiss listener reports the failure.
                new Thread(new Runnable() {

                    public void run() {
                        // Cleared first, so a failed save leaves null for the dismiss listener to
                        // report.
                        savedUri = null;
                        try {
                            savedUri = ExifUtils.saveBitmap(AdjustEffectsActivityCenter.this, finalBitmap);
                            // Keeps the dialog up for at least one more second after the save
                            // returns.
                            Thread.sleep(1000);
                        } catch (Exception e) {


                        }
                        dialog.dismiss();
                    }

                }).start();

                dialog.setOnDismissListener(new DismissShareListener());

                break;


            case R.id.back:
                finish();
                break;

        }
    }

    /**
     * blurButtons and blurLabels are paired by index, so both arrays must keep the same order.
     */
    public void setSelected(int id) {
        for (int j = 0; j < blurButtons.length; j++) {
            // The matching button gets the crop_buttons background and white text; every other
            // button gets new_crop_btn and black text.
            if (blurButtons[j].getId() == id) {
                blurButtons[j].setBackgroundResource(R.drawable.crop_buttons);
                blurLabels[j].setTextColor(getResources().getColor(R.color.white));
            } else {
                blurButtons[j].setBackgroundResource(R.drawable.new_crop_btn);
                blurLabels[j].setTextColor(getResources().getColor(R.color.black));
            }
        }
    }

    /**
     * Runs after the save dialog closes. It shows an error toast when no URI was produced;
     * otherwise it opens the share screen with the URI.
     */
    class DismissShareListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (savedUri == null) {
                Toast.makeText(AdjustEffectsActivityCenter.this, R.string.save_error, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(AdjustEffectsActivityCenter.this, ShareImageActivity.class);
            intent.putExtra("uri", savedUri);
            intent.putExtra("activity", "AdjustEffect");
            // Request code 3 is what a result handler would check for.
            startActivityForResult(intent, 3);


        }

    }


    @Override
    public void onBackPressed() {
        // Clears both static flags before leaving, since static fields outlive this activity
        // instance.
        backPending = false;
        exitPending = false;
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (finishOnResume) {
            finish();
            finishOnResume = false;
        }
        // Re-checked on each resume, so ads hidden elsewhere stay hidden here.
        if (defaultPrefs.getBoolean("isAdsDisabled", false)) {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the display size in pixels in static fields, which resizeSelectedImage and the mask
     * drawing read.
     */
    public void getScreenDimens() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.overlay_transparency:
                // Example: progress 170 gives alpha 171, and 254 gives fully opaque 255.
                overlayAlpha = alphaOffset + progress;
                overlayImage.setAlpha(overlayAlpha);
                break;

            case R.id.seekbar:
                // Dragging the radius redraws the circle outline and recuts the hole at the
                // current touch point.
                circleRadius = progress;
                drawerCircleView.setVisibility(View.VISIBLE);
                drawerCircleView.setValuesOnCanvas(circleRadius, touchX, touchY, false);

                loadBitmapForFocusEffectForSeek(circleRadius, touchX, touchY);
                break;
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The outline is shown only while a seek bar is being dragged.
        drawerCircleView.setVisibility(View.GONE);
    }

    /**
     * Only the active network is checked; null means no connection.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Moves the focus point to the touch. Most blurs just recut the hole, but line blur is centred
     * on the touch, so it reruns the background task. Returning true consumes the gesture so move
     * and up events keep arriving.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        // The defaults are not "yes", so missing keys fall through to the pixel branch.
        String simple = prefs.getString("simple", "No name defined");
        String line = prefs.getString("line", "No name defined");
        String glass = prefs.getString("glass", "No name defined");
        String box = prefs.getString("box", "No name defined");

        if (simple.equals("yes")) {
            loadBitmapForFocusEffectForSeek(circleRadius, touchX, touchY);

        } else if (line.equals("yes")) {

            // Starts a rerun only when no task is in progress. The "" argument keeps onPostExecute
            // from showing the outline.
            if (needsBlurRun) {
                new LongOperation().execute("");
                needsBlurRun = false;
            }
        } else if (glass.equals("yes")) {
            loadBitmapForFocusEffectForSeek(circleRadius, touchX, touchY);

        } else if (box.equals("yes")) {
            loadBitmapForFocusEffectForSeek(circleRadius, touchX, touchY);
        } else {
            loadBitmapForFocusEffectForSeek(circleRadius, touchX, touchY);

        }

        // The hint is hidden after the first touch.
        hintHidden = true;
        if (hintHidden) {
            tapHintText.setVisibility(View.INVISIBLE);
        }
        switch (event.getAction()) {
            // The circle outline is drawn when the finger lifts.
            case MotionEvent.ACTION_UP:
                drawerCircleView.setVisibility(View.VISIBLE);
                drawerCircleView.setValuesOnCanvas(circleRadius, touchX, touchY, true);
                break;
        }
        return true;
    }

    /**
     * Each GPU blur builds its own GPUImage and renders the full-size original offscreen,
     * returning a new bitmap of the same size. The adjuster receives 200 here.
     */
    private Bitmap boxBlur() {
        GPUImage mGPUImage = new GPUImage(this);
        GPUImageBoxBlurFilter currentFilter = new GPUImageBoxBlurFilter();
        mGPUImage.setFilter(currentFilter);
        GPUImageFilterTools.FilterAdjuster filterAdjuster = new GPUImageFilterTools.FilterAdjuster(currentFilter);
        filterAdjuster.adjust(200);
        mGPUImage.requestRender();
        return mGPUImage.getBitmapWithFilterApplied(originalBitmap);
    }


    /**
     * Same pipeline as boxBlur, with the pixelation filter and adjuster value 10.
     */
    private Bitmap pixelBlur() {
        GPUImage mGPUImage = new GPUImage(this);
        GPUImagePixelationFilter currentFilter = new GPUImagePixelationFilter();
        mGPUImage.setFilter(currentFilter);
        GPUImageFilterTools.FilterAdjuster filterAdjuster = new GPUImageFilterTools.FilterAdjuster(currentFilter);
        filterAdjuster.adjust(10);
        mGPUImage.requestRender();
        return mGPUImage.getBitmapWithFilterApplied(originalBitmap);
    }


    /**
     * Same pipeline as boxBlur, with the Gaussian filter and adjuster value 100.
     */
    private Bitmap gaussianBlur() {
        GPUImage mGPUImage = new GPUImage(this);
        GPUImageGaussianBlurFilter currentFilter = new GPUImageGaussianBlurFilter();
        mGPUImage.setFilter(currentFilter);
        GPUImageFilterTools.FilterAdjuster filterAdjuster = new GPUImageFilterTools.FilterAdjuster(currentFilter);
        filterAdjuster.adjust(100);
        mGPUImage.requestRender();
        return mGPUImage.getBitmapWithFilterApplied(originalBitmap);
    }

    /**
     * Fits the photo inside the screen while keeping its aspect ratio, draws it with bitmap
     * filtering and stores the result in the static resizedBitmap.
     */
    private Bitmap resizeSelectedImage(Bitmap foreground) {
        float backWidth;
        float backHeight;
        final float ratio1;
        float ratio2;
        ratio1 = (float) foreground.getWidth() / (float) foreground.getHeight();
        ratio2 = (float) foreground.getHeight() / (float) foreground.getWidth();
        Log.e("Original Width  " + (float) foreground.getWidth(), "Original Height " + (float) foreground.getHeight());
        Log.e("Original Screen Width  " + screenWidth, "Original Screen Height " + screenHeight);
        Log.e(" Original ratio1  " + ratio1, " Originalratio2" + ratio2);

        // Landscape fills the screen width. Example: 4000x3000 on a 1080-wide screen gives
        // 1080x810.
        if (foreground.getWidth() > foreground.getHeight()) {
            backWidth = screenWidth;
            backHeight = backWidth * ratio2;
            Log.e("ratio1  " + ratio1, "ratio2 " + ratio2);

        } else if (foreground.getHeight() > foreground.getWidth()) {
            backHeight = screenHeight;
            backWidth = backHeight * ratio1;
            if (backWidth > screenWidth) {
                backWidth = screenWidth;
                backHeight = backWidth * ratio2;
            }
            Log.e("ratio1  " + ratio1, "ratio2 " + ratio2);
        } else {
            backWidth = screenWidth;
            backHeight = backWidth * ratio2;
            Log.e("ratio1  " + ratio1, "ratio2 " + ratio2);

        }

        // Sizes are truncated to whole pixels.
        Bitmap scaledBackground = Bitmap.createBitmap((int) backWidth, (int) backHeight, Bitmap.Config.ARGB_8888);

        // Separate X and Y scales map the source exactly onto the new bitmap's size.
        float ratioX = backWidth / (float) foreground.getWidth();
        float ratioY = backHeight / (float) foreground.getHeight();

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, 0, 0);

        Canvas canvas = new Canvas(scaledBackground);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(foreground, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        resizedBitmap = scaledBackground;
        return resizedBitmap;
    }


}
