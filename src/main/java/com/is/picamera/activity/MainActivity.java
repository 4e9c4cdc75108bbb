/*
 * Runs the pick-then-edit flow. A tap on either editor button remembers that editor and starts the
 * system content picker. The picker's result is decoded into a bitmap and stored in
 * CropActivity.selectedBitmap, and then the remembered editor is started. chosenEditor is the only
 * state carried from onClick to onActivityResult, so the click must come first.
 */
package com.is.picamera.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.is.picamera.R;
import com.is.picamera.activity.adslibrary.MoreAppAd;

import java.io.InputStream;

/**
 * The start screen: the user chooses the picture-in-picture editor or the focus-blur editor, picks
 * a picture, and the chosen editor opens on it through CropActivity.selectedBitmap. A "url" extra,
 * from a push notification, is opened in a viewer.
 */
public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * Tags the picker request so onActivityResult ignores results meant for other requests.
     */
    private static final int REQUEST_PICK = 1;

    /**
     * The editor to open once a picture is picked.
     */
    private Class<? extends Activity> chosenEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The share screen styles this view, so it must exist before any editor opens.
        MoreAppAd.otherapps = new TextView(this);
        findViewById(R.id.btn_pip_editor).setOnClickListener(this);
        findViewById(R.id.btn_blur_editor).setOnClickListener(this);

        // Every onCreate with a url extra opens it with ACTION_VIEW; the start screen itself still
        // loads underneath.
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    @Override
    public void onClick(View view) {
        // Any clicked view other than the picture-in-picture button selects the blur editor.
        chosenEditor = view.getId() == R.id.btn_pip_editor ? PipActivity.class : AdjustEffectsActivityCenter.class;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        startActivityForResult(pick, REQUEST_PICK);
    }

    /**
     * A cancelled pick, or one without a picture, leaves the screen as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap picture = null;
        // try-with-resources closes the stream whether decoding succeeds or throws;
        // openInputStream may throw for a URI that can't be opened.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            // decodeStream returns null for data that is not a decodable picture, which leads to
            // the same message as an exception.
            picture = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            // Reported below like a file that is no picture.
        }
        if (picture == null) {
            Toast.makeText(this, R.string.not_a_picture, Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before startActivity, since PipActivity reads it in its onCreate.
        CropActivity.selectedBitmap = picture;
        startActivity(new Intent(this, chosenEditor));
    }
}
