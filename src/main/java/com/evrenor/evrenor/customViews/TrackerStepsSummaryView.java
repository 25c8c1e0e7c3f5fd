/*
 * Shows a step count with an up or down trend arrow inside an inflated layout. Every constructor
 * inflates the layout and binds the arrow and text views that initWithData later fills.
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

public class TrackerStepsSummaryView extends FrameLayout {
    
    private ImageView mStepsArrowImageView;
    private TextView mStepsTextView;
    
    public TrackerStepsSummaryView(Context context) {
        super(context);
        
        doInitView();
    }
    
    public TrackerStepsSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        doInitView();
    }
    
    public TrackerStepsSummaryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        doInitView();
    }
    
    private void doInitView() {
        // Inflated without a parent, then added with MATCH_PARENT params so it fills this frame.
        View v = inflate(getContext(), R.layout.fragment_steps_summary, null);
        
        ViewGroup.LayoutParams lpr = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lpr.width = LayoutParams.MATCH_PARENT;
        v.setLayoutParams(lpr);
        
        addView(v);
        
        mStepsArrowImageView = (ImageView) v.findViewById(R.id.stepsArrowImageView);
        mStepsTextView = (TextView) v.findViewById(R.id.stepsTextView);
    }
    
    /**
     * arrowsUp picks the drawable, and showArrows false sets the arrow GONE so it takes no space.
     * Steps print as a plain integer, e.g. 8042 shows as "8042".
     */
    public void initWithData(boolean showArrows, boolean arrowsUp, int steps) {
        mStepsArrowImageView.setImageDrawable(getContext().getResources()
                .getDrawable(arrowsUp ? R.drawable.arrow_steps : R.drawable.arrow_steps_down));
        
        if (!showArrows) {
            mStepsArrowImageView.setVisibility(GONE);
        }
        
        mStepsTextView.setText(String.format("%d", steps));
    }
}
