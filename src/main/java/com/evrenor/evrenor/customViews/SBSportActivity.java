/*
 * A row showing an activity image, a title and a time as a number with a unit name; the int
 * overloads load a string resource and pass it to the string setters.
 */
package com.evrenor.evrenor.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrenor.evrenor.R;

public class SBSportActivity extends LinearLayout {

	ImageView mImageView;
	TextView mTextViewTitle;
	TextView mTextViewTimeValue;
	TextView mTextViewTimeName;
	
	public SBSportActivity(Context context) {
		super(context);
		doInitView();
	}

	public SBSportActivity(Context context, AttributeSet attrs) {
		super(context, attrs);
		doInitView();
	}
	
	public SBSportActivity(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		doInitView();
	}

	private void doInitView()
	{
		View view = inflate(getContext(), R.layout.view_sport_activity, null);
		ViewGroup.LayoutParams lpr = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lpr.width = ViewGroup.LayoutParams.MATCH_PARENT;
		view.setLayoutParams(lpr);
		mImageView = (ImageView) view.findViewById(R.id.imageView);
		mTextViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
		mTextViewTimeValue = (TextView) view.findViewById(R.id.textViewTimeValue);
		mTextViewTimeName = (TextView) view.findViewById(R.id.textViewTimeName);
		addView(view);
	}

	public void setActivityImageResource(int resid)
	{
		mImageView.setImageResource(resid);
	}
	
	
	public void setActivityTitle(String value)
	{
		mTextViewTitle.setText(value);
	}

	public void setActivityTitle(int resid)
	{
		setActivityTitle(getResources().getString(resid));
	}

	public void setActivityTimeName(String value)
	{
		mTextViewTimeName.setText(value);
	}

	public void setActivityTimeName(int resid)
	{
		setActivityTimeName(getResources().getString(resid));
	}

	public void setActivityTimeValue(float value)
	{
		// Formats to two decimals in the default locale, whose separator may be a point or a
		// comma, then strips an all-zero fraction: 3.0 shows as 3, while 2.5 shows as 2.50.
		mTextViewTimeValue.setText(String.format("%.2f", value).replace(".00", "").replace(",00", ""));
	}


	
	
}
