/*
 * Hosts a ViewPager filled by ImageViewPagerAdapter, with three indicator circles that both show
 * and set the current page. onViewCreated wires everything in a fixed order. setUpView finds the
 * pager and circles and sets the adapter. The page-change listener and the circle click listeners
 * are attached after that, because both use fields that setUpView fills. On each page selection,
 * all circles go hollow and only the one for the new page is filled.
 */
package com.is.picamera.activity.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.is.picamera.R;
import com.is.picamera.activity.adapter.ImageViewPagerAdapter;

public class MainActivityFragment extends Fragment {

    private ViewPager _mViewPager;
    private ImageViewPagerAdapter _adapter;
    private ImageView _btn1, _btn2, _btn3;

    public MainActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_main, container,
                false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run first: setTab and onCircleButtonClick use _mViewPager and the _btn fields,
        // which stay null until here.
        setUpView();
        setTab();
        onCircleButtonClick();

    }

    private void onCircleButtonClick() {
        _btn1.setOnClickListener(new Button1ClickListener());
        _btn2.setOnClickListener(new Button2ClickListener());
        _btn3.setOnClickListener(new Button3ClickListener());
    }

    private void setButton(Button btn, String txt, int height, int width) {
        btn.setWidth(width);
        btn.setHeight(height);
        btn.setText(txt);

    }

    /**
     * Maps page index to circle: 0, 1 and 2 fill _btn1, _btn2 and _btn3; any other index leaves
     * all three hollow after onPageSelected has cleared them.
     */
    private void btnAction(int position) {
        switch (position) {
            case 0:
                _btn1.setImageResource(R.drawable.ic_fill_circle);
                break;
            case 1:
                _btn2.setImageResource(R.drawable.ic_fill_circle);
                break;
            case 2:
                _btn3.setImageResource(R.drawable.ic_fill_circle);
                break;
            default:
                break;
        }
    }

    private void setTab() {
        _mViewPager.setOnPageChangeListener(new PageChangeListener());
    }

    private void setUpView() {
        // getView() is non-null only after onCreateView has returned, which is why this runs from
        // onViewCreated.
        _mViewPager = (ViewPager) getView().findViewById(R.id.imageviewPager);
        _adapter = new ImageViewPagerAdapter(getActivity(),
                getFragmentManager());
        _mViewPager.setAdapter(_adapter);
        _mViewPager.setCurrentItem(0);
        // The page-change listener is attached later, in setTab, so selecting page 0 above fires
        // no onPageSelected; initButton fills the first circle by hand instead.
        initButton();

    }

    private void initButton() {
        _btn1 = (ImageView) getView().findViewById(R.id.btn1);
        _btn1.setImageResource(R.drawable.ic_fill_circle);
        _btn2 = (ImageView) getView().findViewById(R.id.btn2);
        _btn3 = (ImageView) getView().findViewById(R.id.btn3);
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Clearing all three first leaves exactly one filled circle once btnAction fills the
            // one for the new page.
            _btn1.setImageResource(R.drawable.ic_holo_circle);
            _btn2.setImageResource(R.drawable.ic_holo_circle);
            _btn3.setImageResource(R.drawable.ic_holo_circle);
            btnAction(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }

    class Button1ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Filling here covers a tap on the page already shown, where setCurrentItem fires no
            // onPageSelected; for any other page, onPageSelected resets and refills the circles.
            _btn1.setImageResource(R.drawable.ic_fill_circle);
            _mViewPager.setCurrentItem(0);
        }

    }

    class Button2ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            _btn2.setImageResource(R.drawable.ic_fill_circle);
            _mViewPager.setCurrentItem(1);
        }

    }

    class Button3ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            _btn3.setImageResource(R.drawable.ic_fill_circle);
            _mViewPager.setCurrentItem(2);
        }

    }

}
