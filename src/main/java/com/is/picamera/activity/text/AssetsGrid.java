/*
 * Serves one TextView per font name to a grid and reuses recycled cells. Only a new cell gets its
 * size, layout and sample text, while every call sets the typeface for its position.
 */
package com.is.picamera.activity.text;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.is.picamera.activity.util.ExifUtils;

import java.util.ArrayList;

/**
 * Font grid adapter: each cell shows a sample text in the font of that name from assets, in the
 * order of the given list.
 */
public class AssetsGrid extends BaseAdapter {

	private static final String SAMPLE = "Abc";

	private final Context context;
	/**
	 * The list is kept, not copied, so changes to it show up in getCount.
	 */
	private final ArrayList<String> fontNames;

	public AssetsGrid(Context context, ArrayList<String> fontNames) {
		this.context = context;
		this.fontNames = fontNames;
	}

	@Override
	public int getCount() {
		return fontNames.size();
	}

	@Override
	public Object getItem(int position) {
		return fontNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = (TextView) convertView;
		if (cell == null) {
			cell = new TextView(context);
			cell.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			cell.setGravity(Gravity.CENTER);
			cell.setTextSize(24);
			cell.setTextColor(Color.BLACK);
			cell.setPadding(8, 16, 8, 16);
			cell.setText(SAMPLE);
		}
		// Set on every call because a recycled cell still has the font of its previous position;
		// each call loads the typeface from assets again.
		cell.setTypeface(ExifUtils.typeface(context, fontNames.get(position)));
		return cell;
	}
}
