/*
 * Keeps one picture in a static field shared by every screen of the app; nothing here copies,
 * scales or clears it.
 */
package com.is.picamera.activity;

import android.graphics.Bitmap;

/**
 * Holds the picture that the editors open: MainActivity sets it from the picked picture before it
 * starts an editor.
 */
public class CropActivity {
    public static Bitmap selectedBitmap;
}
