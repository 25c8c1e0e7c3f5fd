/*
 * Horizontal scroll view that forwards every scroll change to an optional listener and can detect
 * when scrolling stops by polling getScrollX. doAddScrollerTask must run before startScrollerTask,
 * because startScrollerTask posts the runnable that doAddScrollerTask builds.
 */
package com.evrenor.evrenor.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.HorizontalScrollView;

public class SBHorizontalScrollView extends HorizontalScrollView {
    private Runnable scrollerTask;
    private int initialPosition = 0;
    /**
     * Polling interval in milliseconds, passed to postDelayed.
     */
    private int newCheck = 100;

    public interface OnSBScrollListener {
        void onSBScrollChanged(SBHorizontalScrollView scrollView, int x, int y, int oldx, int oldy);
        void onSBScrollStoped(SBHorizontalScrollView scrollView);
    }
    private OnSBScrollListener mOnSBScrollListener;



    public SBHorizontalScrollView(Context context) {
        super(context);
    }

    public SBHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);


    }


    public SBHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setOnSBScrollListener(OnSBScrollListener mOnEndScrollListener) {
        mOnSBScrollListener = mOnEndScrollListener;
    }


    public void  doAddScrollerTask(){
        // In the layout editor no task is built, so scrollerTask stays null there.
        if (isInEditMode() == false) {
            // Each run compares the current offset with the one saved on the previous run. If they
            // are equal, scrolling has stopped and polling ends. Otherwise the new offset is saved
            // and the runnable reposts itself. Example: a start at 250 and 400 after 100 ms causes
            // a repost, and 400 again reports stopped.
            scrollerTask  = new Runnable() {
                public void run() {
                    int newPosition = getScrollX();
                    if ((initialPosition - newPosition) == 0) {//has stopped
                        if (mOnSBScrollListener != null)
                        {
                            mOnSBScrollListener.onSBScrollStoped(SBHorizontalScrollView.this);
                        }
                    } else {
                        initialPosition = getScrollX();
                        SBHorizontalScrollView.this.postDelayed(scrollerTask, newCheck);
                    }
                }
            };
        }
    }


  @Override
    public void fling(int velocityX) {
        super.fling(velocityX);
        Log.d("SCROLL LOG", "FLING");




    }



    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);


        if (mOnSBScrollListener != null)
        {
            mOnSBScrollListener.onSBScrollChanged(this,l,t,oldl,oldt);
        }
    }

    public void startScrollerTask()
    {

        // Saves the offset as the baseline for the first comparison.
        initialPosition = getScrollX();
        postDelayed(scrollerTask, newCheck);
    }
}
