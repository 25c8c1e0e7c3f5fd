/*
 * Displays two calorie figures, consumed and burned, each beside an up or down arrow image, taken
 * from an inflated summary layout that fills this frame. The four views are looked up once at
 * construction. initWithData then fills them in one call and can also hide both arrows.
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

public class TrackerCaloriesSummaryView extends FrameLayout {

    private ImageView mConsumeCaloriesArrowImageView;
    private TextView mConsumeCaloriesTextView;

    private ImageView mBurnCaloriesArrowImageView;
    private TextView mBurnCaloriesTextView;

    public TrackerCaloriesSummaryView(Context context) {
        super(context);
        doInitView();
    }

    public TrackerCaloriesSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        doInitView();
    }

    public TrackerCaloriesSummaryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        doInitView();
    }

    private void doInitView() {
        // A null parent drops the layout's root params, so both dimensions are set to MATCH_PARENT
        // here.
        View view = inflate(getContext(), R.layout.fragment_calories_summary, null);
        ViewGroup.LayoutParams lpr = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lpr.width = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(lpr);
        addView(view);

        mConsumeCaloriesArrowImageView = (ImageView)view.findViewById(R.id.consumeCaloriesArrowImageView);
        mConsumeCaloriesTextView = (TextView)view.findViewById(R.id.consumeCaloriesTextView);
        mBurnCaloriesArrowImageView = (ImageView)view.findViewById(R.id.burnCaloriesArrowImageView);
        mBurnCaloriesTextView = (TextView)view.findViewById(R.id.burnCaloriesTextView);

    }

    /**
     * Each rise flag picks the up or down drawable for its row, and counts print as plain
     * integers, e.g. 1250 shows as "1250" with no grouping separator.
     */
    public void initWithData(boolean needShowArrows, boolean isConsumeRise, int consumeCaloriesCount, boolean isBurnRise, int burnCaloriesCount) {
        mConsumeCaloriesArrowImageView.setImageDrawable(getContext().getResources().getDrawable(isConsumeRise ? R.drawable.arrow_calories_consume : R.drawable.arrow_calories_consume_down));
        mConsumeCaloriesTextView.setText(String.format("%d", consumeCaloriesCount));
        mBurnCaloriesArrowImageView.setImageDrawable(getContext().getResources().getDrawable(isBurnRise ? R.drawable.arrow_calories_burn : R.drawable.arrow_calories_burn_down));
        mBurnCaloriesTextView.setText(String.format("%d", burnCaloriesCount));

        // Hiding works in one direction only: passing true leaves the current visibility as it is,
        // so arrows hidden by an earlier call stay hidden.
        if (!needShowArrows) {
            mConsumeCaloriesArrowImageView.setVisibility(View.GONE);
            mBurnCaloriesArrowImageView.setVisibility(View.GONE);
        }
    }
}
