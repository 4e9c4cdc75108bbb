/*
 * Runs an interactive tutorial one step at a time by showing and hiding instruction layouts and
 * buttons and by calling the host through OnFragmentInteractionListener. The steps are: frame
 * radio, drag the frame, image radio, drag the image, background button, seek bar, effect button,
 * then next to finish. The radio steps set the callback flag, and onClick ignores every tap until
 * the host reports back through onFrameTouch or onImageTouch, which clear the flag and reveal the
 * next control. The host must call setInteractionListener and supply arguments before the fragment
 * is used.
 */
package com.is.picamera.activity.fragment;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.is.picamera.R;
import com.is.picamera.activity.util.Util;

public class TutorialFragment extends Fragment implements
		View.OnClickListener {
	private OnFragmentInteractionListener mListener;

	private TextView radTxtFrame;
	private TextView radTxtImg;
	private TextView radTxtForeground;
	private TextView radTxtBackground;
	private TextView radTxtBoth;
	private ImageButton pipBtn;
	private ImageButton bgBtn;
	private ImageButton effectBtn;
	private RelativeLayout instLay;
	private RelativeLayout instLay1;
	private LinearLayout instLay3;
	private RelativeLayout instLay2;
	private TextView topTxt;
	private TextView instTxt;
	private ImageView arrowImg;
	private ImageView arrowImg1;
	private TextView instTxt1;
	private ImageView imgNxt;
	private RelativeLayout mainFrame;
	/**
	 * True while a radio step waits for the host's touch report; only the radio cases set it, so
	 * taps stay enabled during the seek bar step.
	 */
	private boolean callback = false;

	/**
	 * Pixel height given to main_frame, read from the width argument, so the frame is as tall as
	 * that width.
	 */
	private int width;
	/**
	 * Context.getColor exists only from API 23; older devices use the Resources overload.
	 */
	private int getColorCode(int code) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return getActivity().getColor(code);
		} else {
			return getResources().getColor(code);
		}

	}

	public TutorialFragment() {
	}

	private void initStepOne() {

		radTxtFrame.setVisibility(View.VISIBLE);

	}

	private void initUI(View view) {
		radTxtFrame = (TextView) view.findViewById(R.id.radio_frame);
		radTxtImg = (TextView) view.findViewById(R.id.radio_image);
		radTxtForeground = (TextView) view.findViewById(R.id.radio_foreground);
		radTxtBackground = (TextView) view.findViewById(R.id.radio_background);
		radTxtBoth = (TextView) view.findViewById(R.id.radio_both);
		pipBtn = (ImageButton) view.findViewById(R.id.btn_pip);
		bgBtn = (ImageButton) view.findViewById(R.id.btn_bg);
		effectBtn = (ImageButton) view.findViewById(R.id.btn_effect);
		instLay = (RelativeLayout) view.findViewById(R.id.lay_inst);
		instLay1 = (RelativeLayout) view.findViewById(R.id.lay_inst1);
		instLay2 = (RelativeLayout) view.findViewById(R.id.lay_inst2);
		instLay3 = (LinearLayout) view.findViewById(R.id.lay_inst3);

		topTxt = (TextView) view.findViewById(R.id.txt_top);
		instTxt = (TextView) view.findViewById(R.id.txt_inst);
		arrowImg = (ImageView) view.findViewById(R.id.img_darrow);
		instTxt1 = (TextView) view.findViewById(R.id.txt_inst1);
		arrowImg1 = (ImageView) view.findViewById(R.id.img_darrow1);
		imgNxt = (ImageView) view.findViewById(R.id.btn_nxt);
		mainFrame = (RelativeLayout) view.findViewById(R.id.main_frame);
		// Set before the first layout pass, so the new height is used without requesting a layout.
		mainFrame.getLayoutParams().height = width;
		radTxtFrame.setOnClickListener(this);
		radTxtImg.setOnClickListener(this);
		radTxtForeground.setOnClickListener(this);
		radTxtBackground.setOnClickListener(this);
		radTxtBoth.setOnClickListener(this);
		pipBtn.setOnClickListener(this);
		bgBtn.setOnClickListener(this);
		effectBtn.setOnClickListener(this);
		view.findViewById(R.id.btn_nxt).setOnClickListener(this);

		// createFromAsset throws a RuntimeException if lanenar.ttf is missing from assets, which
		// would fail view creation.
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
				"lanenar.ttf");
		radTxtFrame.setTypeface(tf);
		radTxtImg.setTypeface(tf);
		radTxtForeground.setTypeface(tf);
		radTxtBackground.setTypeface(tf);
		radTxtBoth.setTypeface(tf);
		topTxt.setTypeface(tf);
		instTxt.setTypeface(tf);
		instTxt1.setTypeface(tf);
		((TextView) view.findViewById(R.id.txt_inst2)).setTypeface(tf);
		((TextView) view.findViewById(R.id.txt1)).setTypeface(tf);
		((TextView) view.findViewById(R.id.txt2)).setTypeface(tf);
		((TextView) view.findViewById(R.id.txt3)).setTypeface(tf);
		((TextView) view.findViewById(R.id.txt4)).setTypeface(tf);

		// Only the frame radio is revealed here; later controls appear through clicks and host
		// callbacks as each step completes.
		initStepOne();
	}

	private boolean isChecked(TextView v) {
		// The tag holds the checked state; a view with no tag makes toString throw, so the layout
		// or setChecked must set one first.
		return "checked".equals(v.getTag().toString());
	}

	/**
	 * Keeps the tag and the background in step: colorPrimary when checked, the disable color
	 * otherwise.
	 */
	private void setChecked(TextView v, boolean isChecked) {
		if (isChecked) {
			v.setTag("checked");
			v.setBackgroundColor(getColorCode(R.color.colorPrimary));
		} else {
			v.setTag("unchecked");
			v.setBackgroundColor(getColorCode(R.color.disable));
		}

	}

	@Override
	public void onClick(View v) {
		if (!callback) {
			switch (v.getId()) {
			case R.id.btn_bg:
				// The host enables its seek bar and reports a change through onSeekBarChange,
				// which then shows the effect button.
				mListener.activateSeekbar();
				instLay1.setVisibility(View.INVISIBLE);
				bgBtn.setVisibility(View.INVISIBLE);
				instLay2.setVisibility(View.VISIBLE);
				break;
			case R.id.btn_effect:
				effectBtn.setVisibility(View.INVISIBLE);
				instLay1.setVisibility(View.INVISIBLE);
				// Last step: the effect row and the next button appear, and next ends the tutorial
				// through destroyFragment.
				mListener.activateEffects();
				
				instLay3.setVisibility(View.VISIBLE);
				imgNxt.setVisibility(View.VISIBLE);
				break;
			case R.id.btn_nxt:
				mListener.destroyFragment();
				break;
			case R.id.radio_frame:
				// A checked radio ignores further taps; the first tap blocks all input through
				// callback until the matching host callback unchecks it.
				if (!isChecked(radTxtFrame)) {
					callback = true;
					setChecked(radTxtFrame, true);
					mListener.activeFrame();
					topTxt.setText(getActivity().getResources().getString(
							R.string.try_to_drag_frame));
					topTxt.setVisibility(View.VISIBLE);
					instLay.setVisibility(View.INVISIBLE);
				}
				break;
			case R.id.radio_image:
				if (!isChecked(radTxtImg)) {
					callback = true;
					setChecked(radTxtImg, true);
					mListener.activeImage();
					topTxt.setText(getActivity().getResources().getString(
							R.string.try_to_drag_image));
					topTxt.setVisibility(View.VISIBLE);
					instLay.setVisibility(View.INVISIBLE);
				}
				break;

			default:
				break;
			}

		}

	}

	public void setInteractionListener(OnFragmentInteractionListener mListener) {
		this.mListener = mListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments must be non-null; a bundle without the key yields 800.
		width = getArguments().getInt("width", 800);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		return inflater
				.inflate(R.layout.fragment_tutorial, container, false);
	}

	/**
	 * Called by the host once the frame has been dragged. It unchecks and hides the frame radio,
	 * calls activeFrame again, and shows the image radio with the arrow given a 20 px right
	 * margin.
	 */
	public void onFrameTouch() {
		setChecked(radTxtFrame, false);
		radTxtFrame.setVisibility(View.INVISIBLE);
		mListener.activeFrame();
		radTxtImg.setVisibility(View.VISIBLE);
		instTxt.setText(getActivity().getResources().getString(
				R.string.click_to_active_image));
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) arrowImg
				.getLayoutParams();
		params.setMargins(0, 0, 20, 0);
		arrowImg.setLayoutParams(params);

		callback = false;
		topTxt.setVisibility(View.INVISIBLE);
		instLay.setVisibility(View.VISIBLE);
	}

	/**
	 * Called by the host after the image drag; it shows the background button and its instructions
	 * and unblocks taps.
	 */
	public void onImageTouch() {
		setChecked(radTxtImg, false);
		radTxtImg.setVisibility(View.INVISIBLE);
		mListener.activeImage();
		instLay.setVisibility(View.INVISIBLE);
		callback = false;
		topTxt.setVisibility(View.INVISIBLE);
		instLay1.setVisibility(View.VISIBLE);
		bgBtn.setVisibility(View.VISIBLE);

	}

	public void onSeekBarChange() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) arrowImg1
				.getLayoutParams();
		params.setMargins(Util.dpToPx(getActivity(), 95), 0, 0, 0);
		arrowImg1.setLayoutParams(params);
		instTxt1.setText(getActivity().getResources().getString(R.string.click_to_apply_effect));
		// Re-reading returns the same params object, so the 165 dp margin replaces the 95 dp one
		// and is the one laid out.
		params = (RelativeLayout.LayoutParams) arrowImg1
				.getLayoutParams();
		params.setMargins(Util.dpToPx(getActivity(), 165), 0, 0, 0);
		arrowImg1.setLayoutParams(params);

		callback = false;
		topTxt.setVisibility(View.INVISIBLE);
		instLay1.setVisibility(View.VISIBLE);
		effectBtn.setVisibility(View.VISIBLE);
		instLay2.setVisibility(View.INVISIBLE);

	}

	/**
	 * Callbacks to the host for each step of the tutorial.
	 */
	public interface OnFragmentInteractionListener {
		void activeFrame();

		void activeImage();
		void activateSeekbar();
		void activateEffects();
		
		/**
		 * Called only from the next button at the end of the tutorial.
		 */
		void destroyFragment();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// initUI needs the inflated view and the width read in onCreate, and both are ready by
		// this point.
		initUI(view);

		super.onViewCreated(view, savedInstanceState);
	}
}
