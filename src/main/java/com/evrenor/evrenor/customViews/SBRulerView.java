/*
 * A horizontal ruler picker that turns the scroll offset into an integer value centred on screen.
 * createRuler fills the scroll content with a spacer, one SBRulerItemView per integer from from to
 * till, and a second spacer, then pads both ends so a value can be centred. getScrollByValue and
 * getValueByPosition convert between value and offset, treating each decade as nine narrow ticks
 * plus one wide one. While scrolling, the listener receives the live value; when scrolling stops,
 * setRulerValue clamps the value, snaps to it and reports it. createRuler must run before
 * setRulerValue, since it sets the bounds.
 */
package com.evrenor.evrenor.customViews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evrenor.evrenor.R;
import com.evrenor.evrenor.utils.SBSizeUtils;

public class SBRulerView extends FrameLayout {

	Context mContext;
	
	SBHorizontalScrollView mHorizontalScrollView;
	LinearLayout mLinearLayoutScrollContent;
	
	int mDecWidth;
	int mOneWidth;
	
	int mMin;
	int mMax;
	int mValue;
	
	private OnSBRulerViewListener mOnSBRulerViewListener;
	public interface OnSBRulerViewListener
	{
		 void onSBRulerViewValueSet(int value);
		 void onSBRulerViewValueChanged(int value);
	}
	public void setOnSBScrollListener(OnSBRulerViewListener onSBRulerViewListener) { this.mOnSBRulerViewListener = onSBRulerViewListener; }
	
	
	public SBRulerView(Context context) {
		super(context);
		mContext = context;
		doInitView();
	}

	public SBRulerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		doInitView();
	}
	
	public SBRulerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		doInitView();
	}

	private void doInitView()
	{
		mDecWidth = getResources().getDimensionPixelSize(R.dimen.ruler_dec_width);
		mOneWidth = getResources().getDimensionPixelSize(R.dimen.ruler_simple_width);
		
		View view = inflate(getContext(), R.layout.view_ruler, null);
		mHorizontalScrollView = (SBHorizontalScrollView) view.findViewById(R.id.horizontalScrollView);
		mHorizontalScrollView.setClipChildren(false);
		mHorizontalScrollView.setOnSBScrollListener(new SBHorizontalScrollView.OnSBScrollListener() {
			@Override
			public void onSBScrollChanged(SBHorizontalScrollView scrollView, int x, int y, int oldX,int oldY) {
				// Reports the value under the centre on every scroll change, without clamping or
				// snapping.
				if (mOnSBRulerViewListener != null)  mOnSBRulerViewListener.onSBRulerViewValueChanged(getValueByPosition(x));
			}

			@Override
			public void onSBScrollStoped(final SBHorizontalScrollView scrollView) {
				// Once scrolling stops, the offset is turned back into a value and the ruler snaps
				// to that tick, firing the value-set callback.
				final int newValue = getValueByPosition(scrollView.getScrollX());
				setRulerValue(newValue, true);
			}
		});
		mHorizontalScrollView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch to the scroll view's own handling.
				if (event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) {
					mHorizontalScrollView.startScrollerTask();
				}
				return false;
			}
		});
		mHorizontalScrollView.doAddScrollerTask();
		mLinearLayoutScrollContent = (LinearLayout) view.findViewById(R.id.LinearLayoutScrollContent);
		mLinearLayoutScrollContent.setClipChildren(false);
		addView(view);
		setClipChildren(false);
	}
	
	private int getScrollByValue(int valueRuler)
	{
		int value = valueRuler - mMin;

		// One decade spans nine narrow ticks and one wide tick: with mOneWidth 10 and mDecWidth 20
		// it is 110 pixels, and value 23 above mMin 0 gives 2 decades (220) plus 10 + 5 + 2*10 =
		// 35 for the third narrow tick, so 255.
		int decWidth = mOneWidth * 9 + mDecWidth;
		
		int countOfDec = value/10;
		int xOfDec = countOfDec * decWidth;
		
		int singlePartValue = value - countOfDec*10;
		int valuePosition = 0;
		if (singlePartValue == 0) {
			valuePosition = 0;
		} else {
			valuePosition = (mDecWidth/2) + (mOneWidth/2) + (mOneWidth * (singlePartValue-1));
		}
		return xOfDec + valuePosition; 
	}
	
	public void setRulerValue(int value, boolean smooth)
	{
		// Clamped into [mMin, mMax]; before createRuler both are 0, so any value becomes 0.
		if (value<mMin) mValue = mMin; else if (value > mMax) mValue = mMax; else mValue = value;
		
		if (smooth) {
			mHorizontalScrollView.smoothScrollTo(getScrollByValue(mValue), 0);
		} else {
			mHorizontalScrollView.scrollTo(getScrollByValue(mValue), 0);
		}
		
		if (mOnSBRulerViewListener != null) {
			mOnSBRulerViewListener.onSBRulerViewValueSet(mValue);
		}
		
	}
	
	
	
	private int getValueByPosition(int scrollX)
	{
		int decWidth = mOneWidth * 9 + mDecWidth;
		// Inverse of getScrollByValue: with the same widths, 255 gives 2 decades and a remainder
		// of 35, so (35 - 10)/10 + 1 = 3 and the value is mMin + 23; a remainder past the last
		// narrow tick counts as the next decade's wide tick.
		int countOfDec = scrollX/decWidth;
		
		int onewidth = scrollX - countOfDec*decWidth;
		
		int valuePosition = 0;
		
		if (onewidth <= mDecWidth/2) {
			valuePosition = 0;
		} else if (onewidth >= (mDecWidth/2 + mOneWidth*9)) {
			valuePosition = 10;
		} else {
			valuePosition = (onewidth - mDecWidth/2)/mOneWidth + 1;
		}
		
		return mMin + countOfDec*10 + valuePosition; 
	}
	
	public void createRuler(Activity activity, int from, int till)
	{

		View viewPrev = new View(mContext);
		LayoutParams layoutParamsBounce = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.ruler_value_bounse), 10);
		viewPrev.setLayoutParams(layoutParamsBounce);
		mLinearLayoutScrollContent.addView(viewPrev);
		
		// The position math counts decades from from, so the wide items line up with it only when
		// from is a multiple of 10.
		for (int i=from;i<=till;i++)
		{
			SBRulerItemView item = new SBRulerItemView(mContext);
			
			LayoutParams lp;
			if ((i%10) == 0) {
				lp = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.ruler_dec_width), LayoutParams.WRAP_CONTENT);
			} else {
				lp = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.ruler_simple_width), LayoutParams.WRAP_CONTENT);
			}
			item.setLayoutParams(lp);
			item.setViewValue(i);
			mLinearLayoutScrollContent.addView(item);
		}
		mMin = from;
		mMax = till;
		mValue = mMin;
		
		View viewLast = new View(mContext);
		LayoutParams layoutParamsBounce2 = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.ruler_value_bounse), 10);
		viewLast.setLayoutParams(layoutParamsBounce2);
		mLinearLayoutScrollContent.addView(viewLast);
		
		//pad both ends so the first and last values can be scrolled to the centre of the screen
		
		int padding = (SBSizeUtils.getScreenSize(activity).x/2) - (getResources().getDimensionPixelSize(R.dimen.ruler_dec_width)/2) -  (getResources().getDimensionPixelSize(R.dimen.ruler_value_bounse));
		mLinearLayoutScrollContent.setPadding(padding, 0, padding, 0);
		
		
	}

	/**
	 * Forwarded so that disabling the ruler also disables its scroll view.
	 */
	@Override
	public void setEnabled(boolean enabled) 
	{
		super.setEnabled(enabled);
		mHorizontalScrollView.setEnabled(enabled);
	}
	
}
