/*
 * A frame-layout widget that shows an oval dashboard cell with a text label, a tinted background
 * and an image below it. Each init method clears all children, inflates its own layout at a size
 * taken from dimension resources, and rebinds the three child fields, so the styling methods act
 * on whichever layout was inflated last. The constructors run the normal-size init, and calling
 * doInitSmallView afterwards swaps in the small layout. Each init ends in the unselected look:
 * transparent background, black text and the bottom image hidden.
 */
package com.evrenor.evrenor.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrenor.evrenor.R;

public class SBOvalDashboard extends FrameLayout {

	private FrameLayout mframeLayoutBackground;
	private TextView mTextView;
	private ImageView mImageView;
	
	public SBOvalDashboard(Context context) {
		super(context);
		doInitView();
	}

	public SBOvalDashboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		doInitView();
	}
	
	public SBOvalDashboard(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		doInitView();
	}

	public void doInitView()
	{
		// Inflated with no parent, so the XML root's layout params are dropped and the explicit
		// pixel size below takes their place.
		View view = inflate(getContext(), R.layout.view_dashboard_top_oval, null);
		ViewGroup.LayoutParams lpr = new ViewGroup.LayoutParams(
				getResources().getDimensionPixelSize(R.dimen.dashboard_top_oval_r), 
				getResources().getDimensionPixelSize(R.dimen.dashboard_top_oval_heigth));
		view.setLayoutParams(lpr);
		// Clearing first lets a second init replace the current layout instead of stacking another
		// one beside it.
		removeAllViews();
		addView(view);
		
		mframeLayoutBackground = (FrameLayout) view.findViewById(R.id.frameLayoutBackground);
		mTextView = (TextView) view.findViewById(R.id.textView);
		mImageView = (ImageView) view.findViewById(R.id.imageView);
		
		mImageView.setVisibility(View.VISIBLE);
		doSelect(false);
		showBottomImage(false);
	}
	
	public void doInitSmallView()
	{
		View view = inflate(getContext(), R.layout.view_dashboard_top_oval_small, null);
		ViewGroup.LayoutParams lpr = new ViewGroup.LayoutParams(
				getResources().getDimensionPixelSize(R.dimen.dashboard_top_oval_r_small), 
				getResources().getDimensionPixelSize(R.dimen.dashboard_top_oval_heigth_small));
		view.setLayoutParams(lpr);
		removeAllViews();
		addView(view);
		
		mframeLayoutBackground = (FrameLayout) view.findViewById(R.id.frameLayoutBackground);
		mTextView = (TextView) view.findViewById(R.id.textView);
		mImageView = (ImageView) view.findViewById(R.id.imageView);
		
		mImageView.setVisibility(View.VISIBLE);
		doSelect(false);
		showBottomImage(false);
	}
	
	
	/**
	 * Selected shows the orange oval with white text; unselected gives the same transparent,
	 * black-text look as deselect.
	 */
	public void doSelectOrange(boolean value)
	{
		if (value) {
			mframeLayoutBackground.setBackgroundResource(R.drawable.dashboard_orange_oval);
			mTextView.setTextColor(getResources().getColor(android.R.color.white));
		} else {
			mframeLayoutBackground.setBackgroundResource(android.R.color.transparent);
			mTextView.setTextColor(getResources().getColor(android.R.color.black));
		}
	}
	
	private void doSelect(boolean value)
	{
		if (value) {
			mframeLayoutBackground.setBackgroundResource(R.drawable.dashboard_blue_oval);
			mTextView.setTextColor(getResources().getColor(android.R.color.white));
		} else {
			mframeLayoutBackground.setBackgroundResource(android.R.color.transparent);
			mTextView.setTextColor(getResources().getColor(android.R.color.black));
		}
	}
	
	/**
	 * Unlike the blue and orange selected states, the gray one takes its text colour from its own
	 * resource instead of white.
	 */
	public void doSelectGray(boolean value)
	{
		if (value) {
			mframeLayoutBackground.setBackgroundResource(R.drawable.dashboard_gray_oval);
			mTextView.setTextColor(getResources().getColor(R.color.sb_oval_dashboard_gray_text_color));
		} else {
			mframeLayoutBackground.setBackgroundResource(android.R.color.transparent);
			mTextView.setTextColor(getResources().getColor(android.R.color.black));
		}
	}
	
	public void doSetOvalText(String value)
	{
		mTextView.setText(value);
	}
	
	public void deselect()
	{
		doSelect(false);
	}

	public void select()
	{
		doSelect(true);
	}
	
	/**
	 * INVISIBLE rather than GONE, so the image keeps its space and the oval does not shift when it
	 * is hidden.
	 */
	public void showBottomImage(boolean value)
	{
		if (value) {
			mImageView.setVisibility(View.VISIBLE);
		} else {
			mImageView.setVisibility(View.INVISIBLE);
		}
	}
}
