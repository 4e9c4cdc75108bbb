package com.is.picamera.activity.text;

/**
 * Told which font the user picked on one of the font pages; the screen that hosts the font pager
 * implements it.
 */
public interface OnFontSelection {

	/**
	 * @param fontName the font's file name in assets, e.g. "font9.TTF"
	 */
	void onFontSelected(String fontName);
}
