package com.is.picamera.activity.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentPagerAdapter;

import com.is.picamera.activity.fragment.ImageOneFragment;
import com.is.picamera.activity.fragment.ImageThreeFragment;
import com.is.picamera.activity.fragment.ImageTwoFragment;
import com.is.picamera.activity.text.OnFontSelection;

public class ImageViewPagerAdapter extends FragmentPagerAdapter{

	private Context _context;
	/**
	 * Static, so a change applies to every instance; getItem only builds pages for positions 0 to
	 * 2.
	 */
	public static int totalPage = 3;

	/**
	 * The screen hosting the font pager; the font pages report a chosen font to it through
	 * invokeListenerCall.
	 */
	private static OnFontSelection fontListener;
	
	public ImageViewPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		_context = context;
		fontListener = (OnFontSelection) context;
	}

	/**
	 * Hands a font chosen on one of the pages to the screen that hosts the pager.
	 */
	public static void invokeListenerCall(String fontName) {
		fontListener.onFontSelected(fontName);
	}

	@Override
	public int getCount() {
		return totalPage;
	}

	@Override
	public Fragment getItem(int position) 
	{

		// Returned as is for any position outside 0 to 2, which gives an empty page.
		Fragment fragment = new Fragment();
	     switch (position) {

	     case 0:

	    	 fragment = new ImageOneFragment();
	    		break;

	     case 1:

			   fragment = new ImageTwoFragment();
	    		break;
		
	     case 2:

	    	 fragment = new ImageThreeFragment();
	    		break;

	     }

	return fragment;
		
	}
	
	

}
