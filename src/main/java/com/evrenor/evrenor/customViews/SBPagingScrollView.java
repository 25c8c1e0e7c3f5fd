/*
 * A horizontal scroller that pages through a row of oval dashboards one view width at a time.
 * setFeatureItems builds the content row, adds twenty SBOvalDashboard views to it, stores the item
 * list and installs a touch listener that first offers each event to a fling detector. A fast
 * fling moves mActiveFeature one page left or right within the item list. Otherwise, on release or
 * cancel, the view snaps to the page nearest the current scroll. A HorizontalScrollView holds only
 * one direct child, so setFeatureItems is meant to be called once.
 */
package com.evrenor.evrenor.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class SBPagingScrollView extends HorizontalScrollView {

	private static final int SWIPE_MIN_DISTANCE = 5; 
	private static final int SWIPE_THRESHOLD_VELOCITY = 300;

	private GestureDetector mGestureDetector;
	private ArrayList mItems = null;
	/**
	 * Index of the current page, shared by the release snap and the fling handler so a fling steps
	 * from wherever the last snap left off.
	 */
	private int mActiveFeature = 0;
	
	public SBPagingScrollView(Context context) {
		super(context);
	}

	public SBPagingScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SBPagingScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setFeatureItems(ArrayList items)
	{
		LinearLayout internalWrapper = new LinearLayout(getContext());
		internalWrapper.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		internalWrapper.setOrientation(LinearLayout.HORIZONTAL);
		addView(internalWrapper);
		mItems = items;
		
		// The number of ovals is fixed here; the stored items only cap the page index a fling can
		// reach.
		for (int i=0;i<20;i++)
		{
			//add oval views to the internal wrapper horizontally
			
			SBOvalDashboard oval = new SBOvalDashboard(getContext());
			
			internalWrapper.addView(oval);
		}
		 
		setOnTouchListener(new OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mGestureDetector.onTouchEvent(event)) {
                    return true;
                } else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) {
                    int scrollX = getScrollX();
                    int featureWidth = v.getMeasuredWidth();
                    // Rounds to the nearest page: with a width of 1000, scrollX 1600 gives
                    // (1600+500)/1000 = 2 and scrolls to 2000, while 1400 gives 1.
                    mActiveFeature = ((scrollX + (featureWidth/2))/featureWidth);
                    int scrollTo = mActiveFeature*featureWidth;
                    //Call smooth scroll
                    smoothScrollTo(scrollTo, 0);
                    return true;
                } else {
                    return false;
                }
			}
		});
		 
		mGestureDetector = new GestureDetector(new MyGestureDetector());
	}
	
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
    	@Override
    	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    		try {
    			// The finger moved left by more than 5 pixels at over 300 pixels per second, so
    			// advance one page.
    			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
    				//Right to left
    				int featureWidth = getMeasuredWidth();
                    // Clamped to the last item: with three items an index of 2 stays 2.
                    mActiveFeature = (mActiveFeature < (mItems.size() - 1))? mActiveFeature + 1:mItems.size() -1;
                    smoothScrollTo(mActiveFeature*featureWidth, 0);            
    				return true;
    			}  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
    				 //Left to right
                    int featureWidth = getMeasuredWidth();
                    mActiveFeature = (mActiveFeature > 0)? mActiveFeature - 1:0;
                    smoothScrollTo(mActiveFeature*featureWidth, 0);                  
                    return true;
    			}
    			} catch (Exception e) {
    				// Any exception is logged and the fling reported as unhandled, so the touch
    				// listener falls through to its release snap.
    				Log.e("Fling", "There was an error processing the Fling event:" + e.getMessage());
    			}
    			return false;
    		}
    	}

}
