/*
 * A list row that shows one or two lines of HTML-formatted text, hiding the first line when only
 * one value is given.
 */
package com.evrenor.evrenor.customViews;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrenor.evrenor.R;

public class SBRecipeItemView extends LinearLayout {

	TextView mTextView1;
	TextView mTextView2;

	public SBRecipeItemView(Context context) {
		super(context);
		doInitView();
	}

	public SBRecipeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		doInitView();
	}
	
	public SBRecipeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		doInitView();
	}

	private void doInitView()
	{
		View view = inflate(getContext(), R.layout.list_item_recipe, null);
		ViewGroup.LayoutParams lpr = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lpr.width = ViewGroup.LayoutParams.MATCH_PARENT;
		view.setLayoutParams(lpr);
		addView(view);
		mTextView1 = (TextView) view.findViewById(R.id.textView1);
		mTextView2 = (TextView) view.findViewById(R.id.textView2);
	}
	
	public void setText(String value1, String value2)
	{
		mTextView1.setText(Html.fromHtml(value1));
		mTextView2.setText(Html.fromHtml(value2));
		// Shown again here because the single-value setter hides this line, and the same view may
		// be filled either way.
		mTextView1.setVisibility(View.VISIBLE);
	}

	public void setText(String value)
	{
		mTextView2.setText(Html.fromHtml(value));
		// GONE also frees the first line's space, so only the second line takes room.
		mTextView1.setVisibility(View.GONE);
	}
	
}
