/*
 * Third font page: fills a list of sixteen file names, font29 to font44, with mixed .ttf, .TTF and
 * .otf endings. It shows them in a grid through AssetsGrid and forwards the tapped name to
 * ImageViewPagerAdapter.invokeListenerCall.
 */
package com.is.picamera.activity.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.is.picamera.R;
import com.is.picamera.activity.text.AssetsGrid;
import com.is.picamera.activity.adapter.ImageViewPagerAdapter;
import com.is.picamera.activity.text.OnFontSelection;

import java.util.ArrayList;

public class ImageThreeFragment extends Fragment {

	GridView gridView;

	ArrayList<String> fontNames = new ArrayList<String>();
	OnFontSelection fontListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_image_three,
				container, false);

		// Cleared before filling because onCreateView may run more than once for the same
		// instance, and the list field outlives each view.
		fontNames.clear();
		fontNames.add("font29.ttf");
		fontNames.add("font30.ttf");
		fontNames.add("font31.ttf");
		fontNames.add("font32.ttf");
		// Names are passed to AssetsGrid exactly as written, including the case of the extension.
		fontNames.add("font33.otf");
		fontNames.add("font34.TTF");
		fontNames.add("font35.TTF");
		fontNames.add("font36.ttf");
		fontNames.add("font37.ttf");
		fontNames.add("font38.TTF");
		fontNames.add("font39.ttf");
		fontNames.add("font40.ttf");
		fontNames.add("font41.ttf");
		fontNames.add("font42.ttf");
		fontNames.add("font43.ttf");
		fontNames.add("font44.ttf");

		AssetsGrid adapter = new AssetsGrid(getActivity(), fontNames);
		gridView = (GridView) rootView.findViewById(R.id.grid);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new ImageThreeItemClickListener());
		return rootView;
	}

	public void setFontListener(OnFontSelection fontListener) {
		this.fontListener = fontListener;
	}

	class ImageThreeItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapter, View v, int position,
				long id) {

			// The choice is carried by this static call, not by fontListener; the list is read at
			// click time, so it must still hold the entries the adapter was built with.
			ImageViewPagerAdapter
					.invokeListenerCall(fontNames.get(position));
		}
	}
}
