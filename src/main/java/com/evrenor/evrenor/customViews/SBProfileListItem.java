/*
 * A list row that inflates a caption, an optional subcaption and a value line, each filled through
 * overloads taking either a string resource id or a plain string.
 */
package com.evrenor.evrenor.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrenor.evrenor.R;

public class SBProfileListItem extends LinearLayout {

	TextView mTextViewCaption;
	TextView mTextViewSubcaption;
	TextView mTextViewValue;
	
	public SBProfileListItem(Context context) {
		super(context);
		doInitView();
	}

	public SBProfileListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		doInitView();
	}

	public SBProfileListItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		doInitView();
	}

	private void doInitView()
	{
		View view = inflate(getContext(), R.layout.view_profile_list_item, null);
		ViewGroup.LayoutParams lpr = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lpr.width = ViewGroup.LayoutParams.MATCH_PARENT;
		view.setLayoutParams(lpr);
		addView(view);
		mTextViewCaption = (TextView) view.findViewById(R.id.textViewCaption);
		mTextViewValue = (TextView) view.findViewById(R.id.textViewValue);
		mTextViewSubcaption = (TextView) view.findViewById(R.id.textViewSubcaption);
	}

	public void setItemCaption(int resid)
	{
		mTextViewCaption.setText(resid);
	}

	public void setItemSubcaption(int resid)
	{
		// A negative id hides the subcaption and frees its space; any other id is shown as its
		// text.
		if (resid > -1) {
			mTextViewSubcaption.setText(resid);
			mTextViewSubcaption.setVisibility(View.VISIBLE);	
		} else {
			mTextViewSubcaption.setVisibility(View.GONE);	
		}
	}
	
	public void setItemSubcaption(String value)
	{
		// The string must not be null; an empty one hides the subcaption with GONE, the same as a
		// negative id.
		if (value.length() > 0 ) {
			mTextViewSubcaption.setVisibility(View.VISIBLE);	
			mTextViewSubcaption.setText(value);
		} else {
			mTextViewSubcaption.setVisibility(View.GONE);	
		}
	}

	public void setItemCaption(String value)
	{
		mTextViewCaption.setText(value);
	}
	
	/**
	 * Edit mode shows a fixed accent-coloured label in the value slot; both setItemValue overloads
	 * reset the colour to black, so setting a value afterwards leaves edit mode.
	 */
	public void setItemEdit()
	{
		mTextViewValue.setTextColor(getResources().getColor(R.color.colorAccent));
		mTextViewValue.setText(R.string.activity_profile_edit);
	}

	public void setItemValue(int resid)
	{
		mTextViewValue.setTextColor(getResources().getColor(android.R.color.black));
		mTextViewValue.setText(resid);
	}
	
	public void setItemValue(String value)
	{
		mTextViewValue.setTextColor(getResources().getColor(android.R.color.black));
		mTextViewValue.setText(value);
	}
	
}
