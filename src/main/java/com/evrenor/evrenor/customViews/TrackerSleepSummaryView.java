/*
 * Shows a sleep duration as separate hours and minutes fields beside an up or down arrow, inside
 * an inflated layout. Every constructor inflates the layout and binds the three child views before
 * initWithData fills them.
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

public class TrackerSleepSummaryView extends FrameLayout {
    
    private ImageView mMinutesArrowImageView;
    private TextView mHoursTextView;
    private TextView mMinutesTextView;
    
    public TrackerSleepSummaryView(Context context) {
        super(context);
        
        doInitView();
    }
    
    public TrackerSleepSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        doInitView();
    }
    
    public TrackerSleepSummaryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        doInitView();
    }
    
    private void doInitView() {
        // Inflated without a parent, then added with MATCH_PARENT params so it fills this frame.
        View v = inflate(getContext(), R.layout.fragment_sleep_summary, null);
        
        ViewGroup.LayoutParams lpr = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lpr.width = LayoutParams.MATCH_PARENT;
        v.setLayoutParams(lpr);
        
        addView(v);
        
        mMinutesArrowImageView = (ImageView) v.findViewById(R.id.sleepArrowImageView);
        mHoursTextView = (TextView) v.findViewById(R.id.sleepHoursTextView);
        mMinutesTextView = (TextView) v.findViewById(R.id.sleepMinutesTextView);
    }
    
    public void initWithData(boolean showArrows, boolean arrowsUp, double hours) {
        mMinutesArrowImageView.setImageDrawable(getContext().getResources()
                .getDrawable(arrowsUp ? R.drawable.arrow_sleep : R.drawable.arrow_sleep_down));
        
        // showArrows false sets the arrow GONE so it takes no space; arrowsUp picks which drawable
        // is shown.
        if (!showArrows) {
            mMinutesArrowImageView.setVisibility(GONE);
        }
        
        // Hours are rounded to whole minutes before splitting, so the minutes field never reaches
        // 60. Example: 7.75 gives 465 minutes, shown as 7 and 45, while 1.999 rounds to 120, shown
        // as 2 and 0.
        int totalMinutes = (int) Math.round(hours * 60);
        mHoursTextView.setText(String.format("%d", totalMinutes / 60));
        int minutes = totalMinutes % 60;
        mMinutesTextView.setText(String.format("%d", minutes));
    }
}
