/*
 * Shows a distance summary: an inflated layout holding a whole-number distance and an up or down
 * arrow, wrapped in a FrameLayout. Every constructor inflates the layout and binds both child
 * views, so initWithData can be called right after construction.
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

public class TrackerDistanceSummaryView extends FrameLayout {
    
    private ImageView mDistanceArrowImageView;
    private TextView mDistanceTextView;
    
    public TrackerDistanceSummaryView(Context context) {
        super(context);
        
        doInitView();
    }
    
    public TrackerDistanceSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        doInitView();
    }
    
    public TrackerDistanceSummaryView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        
        doInitView();
    }
    
    private void doInitView() {
        // Inflated without a parent, then added with MATCH_PARENT params so it fills this frame.
        View v = inflate(getContext(), R.layout.fragment_distance_summary, null);
        
        ViewGroup.LayoutParams lpr = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lpr.width = LayoutParams.MATCH_PARENT;
        v.setLayoutParams(lpr);
        
        addView(v);
        
        mDistanceArrowImageView = (ImageView) v.findViewById(R.id.distanceArrowImageView);
        mDistanceTextView = (TextView) v.findViewById(R.id.distanceTextView);
    }
    
    /**
     * arrowsUp picks the up or down drawable, and showArrows false sets the arrow GONE so it takes
     * no space. The distance prints as a plain integer, e.g. 1250 shows as "1250".
     */
    public void initWithData(boolean showArrows, boolean arrowsUp, int distance) {
        mDistanceArrowImageView.setImageDrawable(getContext().getResources()
                .getDrawable(arrowsUp ? R.drawable.arrow_distance : R.drawable.arrow_distance_down));
        
        if (!showArrows) {
            mDistanceArrowImageView.setVisibility(GONE);
        }
        
        mDistanceTextView.setText(String.format("%d", distance));
    }
}
