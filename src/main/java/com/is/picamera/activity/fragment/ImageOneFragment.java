/*
 * Shows the first page of fonts, font1 to font14, as a grid that AssetsGrid builds from a list of
 * asset file names. A tap reads the name at the tapped position and hands it to the static
 * ImageViewPagerAdapter.invokeListenerCall, so the choice reaches whatever that adapter notifies
 * rather than the listener stored here.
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

public class ImageOneFragment extends Fragment {

	GridView gridView;

	ArrayList<String> fontNames = new ArrayList<String>();
	OnFontSelection fontListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_image_one,
				container, false);

		// The list lives with the fragment instance, but onCreateView can run again when the view
		// is rebuilt, so clearing first keeps the 14 names from piling up.
		fontNames.clear();
		fontNames.add("font1.ttf");
		fontNames.add("font2.ttf");
		fontNames.add("font3.ttf");
		fontNames.add("font4.ttf");
		fontNames.add("font5.ttf");
		fontNames.add("font6.ttf");
		fontNames.add("font7.ttf");
		fontNames.add("font8.ttf");
		fontNames.add("font9.TTF");
		fontNames.add("font10.ttf");
		fontNames.add("font11.ttf");
		fontNames.add("font12.ttf");
		fontNames.add("font13.ttf");
		fontNames.add("font14.ttf");

		AssetsGrid adapter = new AssetsGrid(getActivity(), fontNames);
		gridView = (GridView) rootView.findViewById(R.id.grid);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new ImageOneItemClickListener());
		return rootView;
	}

	public void setFontListener(OnFontSelection fontListener) {
		this.fontListener = fontListener;
	}

	class ImageOneItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapter, View v, int position,
				long id) {

			// position indexes the same list given to the adapter, so grid cell n maps to name n.
			ImageViewPagerAdapter
					.invokeListenerCall(fontNames.get(position));
		}
	}
}
