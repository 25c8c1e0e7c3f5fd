/*
 * Draws a bar chart of tracker statistics directly onto a Canvas, with one column per adapter
 * item, goal lines with labelled tags, and tap reporting to a listener. fill() reads every item
 * and both goals from the adapter. It builds the column list and the shared maximum that scales
 * every bar and goal line, then requests layout and a redraw. onMeasure gives each column its
 * rectangle, and onDraw has each column paint itself before drawing the goal lines. setAdapter
 * must come before fill(), and no column exists until fill() runs.
 */
package com.evrenor.evrenor.customViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.evrenor.evrenor.models.SBTrackerStatisticsDate;
import com.evrenor.evrenor.utils.SBSizeUtils;

import java.util.ArrayList;

public class TrackerChartView extends View {
    private static final int CHART_BOTTOM_PADDING = 30;
    private static final int CHART_LEFT_PADDING = 20;
    private static final int CHART_RIGHT_PADDING = 20;
    private static final int CHART_TOP_PADDING = 10;
    private static final int CHART_VALUE_RECT_HEIGHT = 20;
    private static final int CHART_VALUE_RECT_WIDTH = 85;
    
    /**
     * Goals copied from the adapter by fill(); each is drawn as a horizontal line and is included
     * in mMaxValue.
     */
    private double mGoalValue1;
    private double mGoalValue2;
    
    private TrackerChartViewAdapter mAdapter;
    
    /**
     * Stays null until fill() runs; until then the count helpers report zero columns, so nothing
     * is placed or drawn.
     */
    private ArrayList<TrackerChartColumn> mChartColumns;
    
    /**
     * The largest value1, value2 or goal; every bar and goal line height is its value divided by
     * this, times the chart height.
     */
    private double mMaxValue;
    
    private TrackerChartViewListener mListener;
    
    private GestureDetector mTouchDetector;
    
    /**
     * Value1 colors serve the left bar and first goal line, value2 colors the right bar and second
     * goal line; a single-column chart draws only value1 bars and the first goal.
     */
    public interface TrackerChartViewAdapter {
        public SBTrackerStatisticsDate getItemAtIndex(int index);
        public int getItemsCount();
        public double getGoal1();
        public double getGoal2();
        public String getValueUnit();
        public int getActiveValue1Color();
        public int getActiveValue2Color();
        
        public int getInactiveValue1Color();
        public int getInactiveValue2Color();
        
        public boolean isActiveItem(SBTrackerStatisticsDate item);
        public boolean isSingleColumnChart();
    }
    
    public interface TrackerChartViewListener {
        public void onStatisticsItemSelected(TrackerChartView chartView, SBTrackerStatisticsDate item);
    }
    
    public TrackerChartView(Context context) {
        super(context);
        
        initialize();
    }
    
    public TrackerChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initialize();
    }
    
    public TrackerChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        initialize();
    }
    
    private void initialize() {
        mTouchDetector = new GestureDetector(getContext(), new ChartGestureListener());
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        int contentWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int contentHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        
        int counter = getChildsCount();
        
        if (counter > 0) {
            // Columns share the content width minus dpToPx(40), and the first starts
            // CHART_LEFT_PADDING dp in. Example: width 480, dpToPx(40) = 80 and 4 items give
            // columnWidth 100. Each column runs from CHART_TOP_PADDING dp down to the content
            // height.
            int columnWidth = (contentWidth - SBSizeUtils.dpToPx(getContext(), 40)) / counter;
            
            for (int i = 0; i < counter; i++) {
                TrackerChartColumn column = getChildAt(i);
                
                int left = (columnWidth * i) + SBSizeUtils.dpToPx(getContext(), CHART_LEFT_PADDING);
                int top = SBSizeUtils.dpToPx(getContext(), CHART_TOP_PADDING);
                int right = left + columnWidth;
                int bottom = contentHeight;
                
                column.setRect(left, top, right, bottom);
            }
        }
    }
    
    @Override
    protected void onLayout (boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        canvas.save();
        
        int counter = getChildsCount();
        
        for (int i = 0; i < counter; i++) {
            TrackerChartColumn v = getChildAt(i);
            
            v.draw(canvas);
        }
        
        // Goal lines come after the columns so they sit over the bars, and they are skipped while
        // there are no columns.
        if (counter > 0) {
            drawGoalValue(canvas, mGoalValue1, mAdapter.getActiveValue1Color());
            
            if (!mAdapter.isSingleColumnChart()) {
                drawGoalValue(canvas, mGoalValue2, mAdapter.getActiveValue2Color());
            }
        }
        
        canvas.restore();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        
        // Only single-pointer events reach the detector; returning true for every event keeps the
        // rest of the gesture coming so taps can be confirmed.
        if (event.getPointerCount() == 1) {
            mTouchDetector.onTouchEvent(event);
        }
        
        return true;
    }
    
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void drawGoalValue(Canvas canvas, double goalValue, int lineColor) {
        int contentWidth = getMeasuredWidth();
        int contentHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        
        // Same vertical scale as the bars. Example: chartBottom 300, chartHeight 270 and goal 5
        // with mMaxValue 10 give top = 300 - 135 = 165; with mMaxValue not above zero the line
        // sits at y 0.
        int chartBottom = contentHeight - SBSizeUtils.dpToPx(getContext(), CHART_BOTTOM_PADDING);
        int chartHeight = chartBottom - SBSizeUtils.dpToPx(getContext(), CHART_TOP_PADDING);
        int top = (int) (mMaxValue > 0 ? chartBottom - Math.round((chartHeight * (goalValue / mMaxValue))) : 0);
        
        Paint valueBackgroundPaint = new Paint();
        valueBackgroundPaint.setColor(lineColor);
        
        canvas.drawLine(0, top, contentWidth, top, valueBackgroundPaint);
        
        int rectWidth = SBSizeUtils.dpToPx(getContext(), CHART_VALUE_RECT_WIDTH);
        int rectHeight = SBSizeUtils.dpToPx(getContext(), CHART_VALUE_RECT_HEIGHT);
        
        // Tag shape: a box from x 0 to rectWidth - rectHeight/2, rectHeight tall and centred on
        // the line, ending in a point at x rectWidth.
        Path pentagonPath = new Path();
        pentagonPath.moveTo(rectWidth, top);
        pentagonPath.lineTo(rectWidth - rectHeight / 2, top - rectHeight / 2);
        pentagonPath.lineTo(0, top - rectHeight / 2);
        pentagonPath.lineTo(0, top + rectHeight / 2);
        pentagonPath.lineTo(rectWidth - rectHeight / 2, top + rectHeight / 2);
        pentagonPath.lineTo(rectWidth, top);
        
        canvas.drawPath(pentagonPath, valueBackgroundPaint);
        
        String barText = String.format("%.1f %s", goalValue, mAdapter.getValueUnit());
        
        Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(rectHeight * 0.5f);
        textPaint.setAntiAlias(true);
        
        Rect textBounds = new Rect();
        textPaint.getTextBounds(barText, 0, barText.length(), textBounds);
        
        float x = SBSizeUtils.dpToPx(getContext(), 5);
        // Text is half the tag height; adding a third of its bounds height lowers the baseline so
        // the text sits roughly centred on the line.
        float y = top + textBounds.height() / 3;
        
        canvas.drawText(barText, x, y, textPaint);
    }
    
    private class ChartGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            for (int i = 0; i < getChildsCount(); i++) {
                boolean handled = mChartColumns.get(i).handleTap(e.getX(), e.getY());
                
                if (handled) {
                    TrackerChartColumn column = mChartColumns.get(i);
                    SBTrackerStatisticsDate item = column.item;
                    mListener.onStatisticsItemSelected(TrackerChartView.this, item);
                    
                    invalidate();
                    
                    break;
                }
            }
            
            return true;
        };
    }
    
    private class TrackerChartColumn {
        protected int mLeft;
        protected int mTop;
        protected int mRight;
        protected int mBottom;
        
        protected SBTrackerStatisticsDate item;
        
        public TrackerChartColumn(SBTrackerStatisticsDate item) {
            this.item = item;
        }
        
        @SuppressWarnings("deprecation")
        @SuppressLint("NewApi")
        public void draw(Canvas canvas) {
            int fillColor1 = 0;
            int fillColor2 = 0;
            
            if (mAdapter.isActiveItem(item)) {
                fillColor1 = mAdapter.getActiveValue1Color();
            } else {
                fillColor1 = mAdapter.getInactiveValue1Color();
            }
            
            if (mAdapter.isActiveItem(item)) {
                fillColor2 = mAdapter.getActiveValue2Color();
            } else {
                fillColor2 = mAdapter.getInactiveValue2Color();
            }
            
            // colors has two entries, but a single-column chart returns one rect, so only the
            // first color is used then.
            Rect[] rects = getColumnsDrawRects();
            int[] colors = {fillColor1, fillColor2};
            
            for (int i = 0; i < rects.length; i++) {
                Rect rect = rects[i];
                int color = colors[i];
                Paint paint = new Paint();
                paint.setColor(color);
                
                canvas.drawRect(rect, paint);
            }
            
            if (item.day_name == null || item.day_name.length() <= 0) {
                return;
            }
            
            int dateBarHeight = SBSizeUtils.dpToPx(getContext(), CHART_BOTTOM_PADDING);
            String detailsText = item.day_name.toUpperCase();
            
            Paint detailsPaint = new Paint();
            detailsPaint.setColor(Color.BLACK);
            detailsPaint.setTextSize(dateBarHeight * 0.4f);
            detailsPaint.setAntiAlias(true);
            
            Rect detailsRect = new Rect();
            detailsPaint.getTextBounds(detailsText, 0, detailsText.length(), detailsRect);
            
            // The day label is centred horizontally in the column and vertically in the bottom
            // CHART_BOTTOM_PADDING band, sized at 40% of that band.
            float x = mLeft + (mRight - mLeft - detailsRect.width()) / 2;
            float y = mBottom - (dateBarHeight - detailsRect.height()) / 2;
            
            canvas.drawText(detailsText, x, y, detailsPaint);
        }
        
        public boolean handleTap(double x, double y) {
            // Edges are inclusive, so a tap on a border shared by two columns goes to the earlier
            // one in the listener's loop.
            boolean handled = x >= mLeft && x <= mRight && y >= mTop && y <= mBottom;
            
            return handled;
        }
        
        public void setRect(int left, int top, int right, int bottom) {
            mLeft = Math.round(left);
            mTop = Math.round(top);
            mRight = Math.round(right);
            mBottom = Math.round(bottom);
        }
        
        private Rect[] getColumnsDrawRects() {
            // Bars are a quarter of the column wide and centred, either alone or as an adjacent
            // pair. Example: width 100 gives barWidth 25, with a single bar starting at left+37 or
            // a pair at left+25. value1 3 with mMaxValue 10, chartBottom 300 and valueHeight 270
            // gives top1 = 300 - 81 = 219.
            int barWidth = (mRight - mLeft) / 4;
            int paddingLeft = mLeft + ((mAdapter.isSingleColumnChart()) ? (mRight - mLeft - barWidth) / 2 
                    : (mRight - mLeft - barWidth * 2) / 2);
            int chartBottom = mBottom - SBSizeUtils.dpToPx(getContext(), CHART_BOTTOM_PADDING);
            int valueHeight = chartBottom - mTop;
            
            int top1 = (int) (mMaxValue > 0 ? chartBottom - Math.round(valueHeight * (item.value1 / mMaxValue)) : 0);
            int top2 = (int) (mMaxValue > 0 ? chartBottom - Math.round(valueHeight * (item.value2 / mMaxValue)) : 0);
            
            Rect leftRect = new Rect(paddingLeft, top1, paddingLeft + barWidth, chartBottom);
            
            Rect rightRect = new Rect(paddingLeft + barWidth, top2, paddingLeft + (barWidth * 2), chartBottom);
            
            return mAdapter.isSingleColumnChart() ? new Rect[]{leftRect} : new Rect[]{leftRect, rightRect};
        }
    }
    
    public void setListener(TrackerChartViewListener listener) {
        mListener = listener;
    }
    
    public void setAdapter(TrackerChartViewAdapter adapter) {
        mAdapter = adapter;
    }
    
    /**
     * Both helpers treat a null list as empty; getChildAt is only called with indexes below
     * getChildsCount().
     */
    private int getChildsCount() {
        return mChartColumns == null ? 0 : mChartColumns.size();
    }
    
    private TrackerChartColumn getChildAt(int index) {
        return mChartColumns == null ? null : mChartColumns.get(index);
    }
    
    /**
     * Rebuilds every column from the adapter. mMaxValue starts at Float.MIN_VALUE, the smallest
     * positive float, and keeps the largest value1, value2 or goal. Example: items (3,5) and (8,2)
     * with goals 6 and 10 give 10. requestLayout lets onMeasure place the new columns before they
     * are drawn.
     */
    public void fill() {
        mChartColumns = new ArrayList<TrackerChartColumn>();
        
        int counter = mAdapter.getItemsCount();
        mMaxValue = Float.MIN_VALUE;
        
        for (int i = 0; i < counter; i++) {
            SBTrackerStatisticsDate item = mAdapter.getItemAtIndex(i);
            TrackerChartColumn column = new TrackerChartColumn(item);
            mChartColumns.add(column);
            
            mMaxValue = item.value1 > mMaxValue ? item.value1 : mMaxValue;
            mMaxValue = item.value2 > mMaxValue ? item.value2 : mMaxValue;
        }
        
        mGoalValue1 = mAdapter.getGoal1();
        mGoalValue2 = mAdapter.getGoal2();
        
        mMaxValue = Math.max(mMaxValue, Math.max(mGoalValue1, mGoalValue2));
        
        requestLayout();
        invalidate();
    }
}
