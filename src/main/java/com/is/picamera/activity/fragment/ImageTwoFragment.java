/*
 * Second font page, font15 to font28: fills a list of fourteen asset file names, binds it to a
 * grid via AssetsGrid, and on a tap passes the chosen name to the static
 * ImageViewPagerAdapter.invokeListenerCall. setFontListener stores a listener, but the tap path
 * here goes through the adapter's static call instead.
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

public class ImageTwoFragment extends Fragment {
	GridView gridView;

	ArrayList<String> fontNames = new ArrayList<String>();
	OnFontSelection fontListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_image_two,
				container, false);
		// Clearing matters because the field persists across repeated onCreateView calls; without
		// it, a rebuilt view would show every name twice.
		fontNames.clear();
		fontNames.add("font15.ttf");
		fontNames.add("font16.ttf");
		fontNames.add("font17.ttf");
		fontNames.add("font18.ttf");
		fontNames.add("font19.ttf");
		fontNames.add("font20.TTF");
		fontNames.add("font21.ttf");
		fontNames.add("font22.otf");
		fontNames.add("font23.TTF");
		fontNames.add("font24.ttf");
		fontNames.add("font25.ttf");
		fontNames.add("font26.ttf");
		fontNames.add("font27.ttf");
		fontNames.add("font28.ttf");

		AssetsGrid adapter = new AssetsGrid(getActivity(), fontNames);
		gridView = (GridView) rootView.findViewById(R.id.grid);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new ImageTwoItemClickListener());
		return rootView;
	}

	public void setFontListener(OnFontSelection fontListener) {
		this.fontListener = fontListener;
	}

	class ImageTwoItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapter, View v, int position,
				long id) {

			// A tap on cell n sends fontNames.get(n); for example, the third cell sends
			// font17.ttf.
			ImageViewPagerAdapter
					.invokeListenerCall(fontNames.get(position));
		}
	}
}
