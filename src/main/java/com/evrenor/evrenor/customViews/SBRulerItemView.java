/*
 * One tick of a ruler, drawn as a line image with a numeric label whose look depends on the value.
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

public class SBRulerItemView extends LinearLayout {

	ImageView mImageView;
	TextView mTextView;
	
	
	public SBRulerItemView(Context context) {
		super(context);
		doInitView();
	}

	public SBRulerItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		doInitView();
	}
	
	public SBRulerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		doInitView();
	}

	private void doInitView()
	{
		View view = inflate(getContext(), R.layout.view_ruler_item, null);
		ViewGroup.LayoutParams lpr = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT);
		lpr.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		view.setLayoutParams(lpr);
		mImageView = (ImageView) view.findViewById(R.id.imageViewLine);
		mTextView = (TextView) view.findViewById(R.id.textViewValue);
		addView(view);
		// Lets children draw past this item's bounds instead of being clipped to them.
		setClipChildren(false);
	}
	
	public void setViewValue(int value)
	{
		// Multiples of 10 get the long tick and a visible label, other multiples of 5 a medium
		// tick, and the rest a short one: 30 shows a labelled long tick, 25 a medium one, 7 a
		// short one.
		if (value%5 == 0) {
			if (value%10 == 0) {
				mImageView.setImageResource(R.drawable.ruler_dec);
				mTextView.setVisibility(View.VISIBLE);
			} else {
				mImageView.setImageResource(R.drawable.ruler_five);
				mTextView.setVisibility(View.INVISIBLE);
			}
		} else {
			mImageView.setImageResource(R.drawable.ruler_single);
			mTextView.setVisibility(View.INVISIBLE);
		}
		// The label text is set in every case, so a hidden label still holds its space while
		// INVISIBLE.
		mTextView.setText(Integer.toString(value));
	}
	
}
