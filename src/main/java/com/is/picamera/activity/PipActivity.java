/*
 * Builds the editor from the shared picture. It centre-crops the picture to a square as wide as
 * the screen and shows a blurred copy as the background. It redraws one layer bitmap (shadow,
 * masked window, frame art) whenever the frame, the effect or a drag changes. Touches on the area
 * move frameX/frameY or imgX/imgY depending on moveFrame, and drawPip turns those offsets into
 * pixels. Stickers and text are child views of the area, so Done's drawing-cache capture includes
 * them. The tutorial drives the editor through the listener methods, and tutorialWait lets only
 * the awaited action advance it.
 */
package com.is.picamera.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.is.picamera.R;
import com.is.picamera.activity.adapter.AdapterData;
import com.is.picamera.activity.adapter.CollageResAdapter;
import com.is.picamera.activity.adapter.EffectResAdapter;
import com.is.picamera.activity.adapter.StickerResAdapter;
import com.is.picamera.activity.fragment.MainActivityFragment;
import com.is.picamera.activity.fragment.TutorialFragment;
import com.is.picamera.activity.text.OnFontSelection;
import com.is.picamera.activity.util.ExifUtils;
import com.is.picamera.activity.util.GPUImageFilterTools;

import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Picture-in-picture editor: the picture, cut by a frame's mask, sits in the frame over a blurred
 * copy of itself. A drag moves the frame or the picture inside it; effects, stickers and text in
 * a chosen font can be added, and Done saves the square picture area and opens the share screen.
 * On the first open a TutorialFragment over the editor walks through the controls.
 */
public class PipActivity extends Activity implements View.OnClickListener, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, TutorialFragment.OnFragmentInteractionListener, OnFontSelection {

    /** The last picture saved by Done, without the watermark; the share screen reads it. */
    public static Bitmap withoutwatermark;

    /** The action the tutorial's current step waits for: none, a frame drag, a picture drag, a bar change. */
    static final int WAIT_NONE = 0, WAIT_FRAME = 1, WAIT_IMAGE = 2, WAIT_BAR = 3;

    SharedPreferences prefs;
    RelativeLayout pipArea;
    ImageView bgImage, pipImage;
    View logoLayout, textPanel;
    SeekBar bgBar;
    RecyclerView list;
    EditText textField;
    CollageResAdapter frameAdapter;
    EffectResAdapter effectAdapter;
    StickerResAdapter stickerAdapter;
    TutorialFragment tutorial;
    /**
     * Set by activeFrame, activeImage or activateSeekbar; tutorialStepDone forwards only an action
     * that matches it.
     */
    int tutorialWait = WAIT_NONE;

    /** Side of the square picture area and of the frame, in pixels. */
    int size, frameSize;
    /** The picture cropped to a square of the area's size, and the same with the chosen effect. */
    Bitmap picture, effectPicture;
    /**
     * The current frame's three bitmaps, decoded by setFrame and scaled into the frame's square by
     * drawPip.
     */
    Bitmap frameArt, frameMask, frameShadow;
    /** layer: shadow, framed picture and frame art over the background; window: the masked picture. */
    Bitmap layer, window;
    /**
     * The last effect type applied; Shuffle hands it to the effect adapter.
     */
    int effect;
    boolean moveFrame = true;
    /** The frame's top left in the area, and the picture's top left in the frame's window. */
    float frameX, frameY, imgX, imgY, lastX, lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pip);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The area is a square of the screen width; size drives the crop, the frame (three
        // quarters of it) and the layer bitmaps.
        size = getResources().getDisplayMetrics().widthPixels;
        pipArea = (RelativeLayout) findViewById(R.id.pip_area);
        pipArea.getLayoutParams().height = size;
        pipArea.setOnTouchListener(this);
        bgImage = (ImageView) findViewById(R.id.bg_image);
        pipImage = (ImageView) findViewById(R.id.pip_image);
        logoLayout = findViewById(R.id.logo_ll);
        textPanel = findViewById(R.id.text_panel);
        textField = (EditText) findViewById(R.id.text_field);
        bgBar = (SeekBar) findViewById(R.id.bg_bar);
        // Set before the listener is attached, so no onProgressChanged runs, and drawBackground
        // does not blur, while picture is still null; 25 becomes the first blur radius.
        bgBar.setProgress(25);
        bgBar.setOnSeekBarChangeListener(this);
        int[] buttons = {R.id.back, R.id.done, R.id.btn_frame, R.id.btn_image, R.id.btn_background,
                R.id.btn_effects, R.id.btn_shuffle, R.id.btn_stickers, R.id.btn_text};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }

        Bitmap source = CropActivity.selectedBitmap;
        // Centre crop: for a 4000 x 3000 source, side is 3000 and the crop starts at x 500, y 0;
        // it is then scaled to size x size.
        int side = Math.min(source.getWidth(), source.getHeight());
        picture = Bitmap.createScaledBitmap(Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                (source.getHeight() - side) / 2, side, side), size, size, true);
        // Until an effect is chosen, the framed picture is the plain picture itself.
        effectPicture = picture;
        frameSize = size * 3 / 4;
        // Integer division centres the frame: size 1080 gives frameSize 810 and frameX = frameY =
        // 135.
        frameX = frameY = (size - frameSize) / 2;
        // The window starts over the same part of the picture as the background under it.
        imgX = imgY = -frameX;
        // layer covers the whole area and window only the frame; drawPip erases and reuses both
        // rather than allocating new ones.
        layer = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        window = Bitmap.createBitmap(frameSize, frameSize, Bitmap.Config.ARGB_8888);
        pipImage.setImageBitmap(layer);

        // Each list reports clicks to its own listener: the frame number, the effect type, the
        // sticker's drawable.
        frameAdapter = new CollageResAdapter(this, AdapterData.pipIcon, AdapterData.pipRes);
        frameAdapter.setListener((pos, res) -> setFrame(pos));
        effectAdapter = new EffectResAdapter(this, AdapterData.effIcon, AdapterData.effRes, picture);
        effectAdapter.setListener((pos, res) -> setEffect(res));
        stickerAdapter = new StickerResAdapter(this, AdapterData.stckIcon, AdapterData.stckIcon);
        stickerAdapter.setListener((pos, res) -> addSticker(res));
        list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // setMode needs frameAdapter, and the drawPip inside setFrame needs the bitmaps above, so
        // these calls must come after them.
        setMode(true);
        setFrame(1);
        drawBackground();

        // A tutorial restored after a configuration change needs its listener again.
        tutorial = (TutorialFragment) getFragmentManager().findFragmentById(R.id.tutorial_container);
        // The flag is written before the tutorial is shown, so it appears on the first open only,
        // even if the user leaves mid-tutorial.
        if (tutorial == null && !prefs.getBoolean("pipTutorialShown", false)) {
            prefs.edit().putBoolean("pipTutorialShown", true).apply();
            tutorial = new TutorialFragment();
            Bundle args = new Bundle();
            args.putInt("width", size);
            tutorial.setArguments(args);
            getFragmentManager().beginTransaction().add(R.id.tutorial_container, tutorial).commit();
        }
        if (tutorial != null) {
            tutorial.setInteractionListener(this);
        }
    }

    /** Frame n (1 to 30) takes its art, mask and shadow from AdapterData.pipRes. */
    void setFrame(int n) {
        // Resources come in triples per frame: frame 2 uses entries 3, 4 and 5 as art, mask and
        // shadow.
        frameArt = BitmapFactory.decodeResource(getResources(), AdapterData.pipRes[3 * (n - 1)]);
        frameMask = BitmapFactory.decodeResource(getResources(), AdapterData.pipRes[3 * (n - 1) + 1]);
        frameShadow = BitmapFactory.decodeResource(getResources(), AdapterData.pipRes[3 * (n - 1) + 2]);
        drawPip();
    }

    /** Applies effect type (0 = none) to the framed picture. */
    void setEffect(int type) {
        effect = type;
        // A new GPUImage on each call; type 0 gives the plain filter from GPUImageFilterTools, so
        // no visible effect.
        GPUImage gpuImage = new GPUImage(this);
        gpuImage.setFilter(GPUImageFilterTools.createFilterForType(this, type));
        gpuImage.requestRender();
        // The filter always runs on the unfiltered picture, so choosing a new effect replaces the
        // old one rather than stacking on it.
        effectPicture = gpuImage.getBitmapWithFilterApplied(picture);
        drawPip();
    }

    void addSticker(int drawable) {
        // Each sticker is a new child view of the area, a quarter of its side and centred; nothing
        // here moves or removes it.
        ImageView sticker = new ImageView(this);
        sticker.setImageResource(drawable);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size / 4, size / 4);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        pipArea.addView(sticker, params);
    }

    void drawBackground() {
        // progress is the radius in picture pixels; at scale 0.5, progress 25 blurs with radius 13
        // on the half-size copy.
        bgImage.setImageBitmap(ExifUtils.fastblur(picture, 0.5f, bgBar.getProgress()));
    }

    /**
     * Redraws the frame layer: the shadow, the picture cut by the mask (DST_IN keeps the picture
     * only where the mask is opaque), then the frame art, all in the frame's square.
     */
    void drawPip() {
        Rect box = new Rect(0, 0, frameSize, frameSize);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // Erasing matters: DST_IN only lowers alpha, so pixels from an earlier picture position
        // that the new draw does not cover would otherwise survive.
        window.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(window);
        // The picture is drawn at (imgX, imgY) in window coordinates, so a picture drag shifts its
        // content while the window stays in place.
        canvas.drawBitmap(effectPicture, imgX, imgY, paint);
        Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // A null source rectangle scales the whole mask onto the frame's square, whatever the
        // mask's own size.
        canvas.drawBitmap(frameMask, null, box, maskPaint);

        layer.eraseColor(Color.TRANSPARENT);
        canvas = new Canvas(layer);
        // Translating by the frame's position lets the frame pieces be drawn at 0,0; moving the
        // frame only changes this offset, so the picture moves with it.
        canvas.translate(frameX, frameY);
        canvas.drawBitmap(frameShadow, null, box, paint);
        canvas.drawBitmap(window, 0, 0, paint);
        canvas.drawBitmap(frameArt, null, box, paint);
        // The ImageView shows layer itself, so changing its pixels needs an explicit invalidate
        // before the change is seen.
        pipImage.invalidate();
    }

    /** A drag moves the frame (with the picture in it) or only the picture inside the frame. */
    void setMode(boolean frame) {
        moveFrame = frame;
        findViewById(R.id.btn_frame).setAlpha(frame ? 1f : 0.5f);
        findViewById(R.id.btn_image).setAlpha(frame ? 0.5f : 1f);
        // Picture mode leaves whichever panel is open.
        if (frame) {
            showList(frameAdapter);
        }
    }

    /** Shows one of the bar, the list and the text panel under the buttons, and hides the others. */
    void show(View view) {
        // Passing a view that is none of the three hides all of them.
        bgBar.setVisibility(view == bgBar ? View.VISIBLE : View.GONE);
        list.setVisibility(view == list ? View.VISIBLE : View.GONE);
        textPanel.setVisibility(view == textPanel ? View.VISIBLE : View.GONE);
    }

    void showList(RecyclerView.Adapter<?> adapter) {
        list.setAdapter(adapter);
        show(list);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_frame:
                setMode(true);
                break;
            case R.id.btn_image:
                setMode(false);
                break;
            case R.id.btn_background:
                show(bgBar);
                break;
            case R.id.btn_effects:
                showList(effectAdapter);
                break;
            case R.id.btn_shuffle:
                // Hands the current effect type to the adapter; the picture is not redrawn here.
                effectAdapter.shuffleEffects(effect);
                break;
            case R.id.btn_stickers:
                showList(stickerAdapter);
                break;
            case R.id.btn_text:
                show(textPanel);
                // Adds the font pages once; repeated taps find the fragment already in its
                // container and add nothing.
                if (getFragmentManager().findFragmentById(R.id.font_container) == null) {
                    getFragmentManager().beginTransaction().add(R.id.font_container, new MainActivityFragment()).commit();
                }
                break;
            case R.id.done:
                save();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Does what the blur editor's Done does: captures the picture area into withoutwatermark,
     * merges the logo unless ads are disabled, saves the result and opens the share screen on it.
     */
    private void save() {
        pipArea.setDrawingCacheEnabled(true);
        // The capture holds everything drawn in the area: background, frame layer, stickers and
        // text views.
        Bitmap shot = Bitmap.createBitmap(pipArea.getDrawingCache());
        pipArea.setDrawingCacheEnabled(false);
        logoLayout.setDrawingCacheEnabled(true);
        Bitmap logo = Bitmap.createBitmap(logoLayout.getDrawingCache());
        logoLayout.setDrawingCacheEnabled(false);

        // Stored before the logo is merged, so it stays free of the logo even when result carries
        // it.
        withoutwatermark = shot;
        // The logo is merged unless the isAdsDisabled preference is true; when it is absent it
        // counts as false.
        Bitmap result = prefs.getBoolean("isAdsDisabled", false) ? shot : ExifUtils.mergelogo(shot, logo);
        try {
            Intent intent = new Intent(this, ShareImageActivity.class);
            intent.putExtra("uri", ExifUtils.saveBitmap(this, result));
            intent.putExtra("activity", "PipActivity");
            startActivity(intent);
        } catch (IOException e) {
            // A failed save shows the exception message and does not open the share screen.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX, dy = event.getY() - lastY;
                if (moveFrame) {
                    frameX += dx;
                    frameY += dy;
                } else {
                    imgX += dx;
                    imgY += dy;
                }
                drawPip();
                break;
            case MotionEvent.ACTION_UP:
                // Any gesture's ACTION_UP, even a tap that moved nothing, counts as the frame or
                // picture action that matches the current mode.
                tutorialStepDone(moveFrame ? WAIT_FRAME : WAIT_IMAGE);
                break;
        }
        // Recorded for every action, ACTION_DOWN included, so the first ACTION_MOVE's delta starts
        // from where the finger landed.
        lastX = event.getX();
        lastY = event.getY();
        // Returning true claims the gesture, so the area keeps receiving its move and up events.
        return true;
    }

    /** Tells the tutorial that the action its current step waits for has happened. */
    private void tutorialStepDone(int step) {
        // Ignored when no tutorial is shown or when the action is not the one the current step
        // waits for, for example a picture drag while it waits for a frame drag.
        if (tutorial == null || tutorialWait != step) {
            return;
        }
        if (step == WAIT_FRAME) {
            tutorial.onFrameTouch();
        } else if (step == WAIT_IMAGE) {
            tutorial.onImageTouch();
        } else {
            tutorial.onSeekBarChange();
        }
        // onFrameTouch and onImageTouch call activeFrame / activeImage again, which set a wait.
        tutorialWait = WAIT_NONE;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires for every progress step of a drag, so the background is blurred again many times
        // during one drag.
        drawBackground();
        tutorialStepDone(WAIT_BAR);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void activeFrame() {
        setMode(true);
        tutorialWait = WAIT_FRAME;
    }

    @Override
    public void activeImage() {
        setMode(false);
        tutorialWait = WAIT_IMAGE;
    }

    @Override
    public void activateSeekbar() {
        show(bgBar);
        tutorialWait = WAIT_BAR;
    }

    @Override
    public void activateEffects() {
        // Only shows the effect list; this step sets no wait, so no later action is forwarded.
        showList(effectAdapter);
    }

    @Override
    public void destroyFragment() {
        getFragmentManager().beginTransaction().remove(tutorial).commit();
        // Cleared so that tutorialStepDone ignores all later actions.
        tutorial = null;
        tutorialWait = WAIT_NONE;
    }

    /** Puts the typed text, in the chosen font from assets, on the picture area. */
    @Override
    public void onFontSelected(String fontName) {
        String text = textField.getText().toString().trim();
        // trim makes text of only spaces count as empty, which adds nothing.
        if (text.isEmpty()) {
            Toast.makeText(this, R.string.enter_text, Toast.LENGTH_SHORT).show();
            return;
        }
        TextView view = new TextView(this);
        view.setText(text);
        view.setTypeface(ExifUtils.typeface(this, fontName));
        // 32 is in setTextSize's default unit, scaled pixels.
        view.setTextSize(32);
        view.setTextColor(Color.WHITE);
        view.setShadowLayer(4, 2, 2, Color.BLACK);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        pipArea.addView(view, params);
        // Cleared so the next font choice needs new text rather than repeating this one.
        textField.setText("");
    }
}
