package com.evrenor.evrenor.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Snaps a horizontal carousel so that the card nearest the center point is centered, and reports
 * that card. Position 0 and the last position are inset spacers: they are never chosen, and the
 * reported index is the adapter position - 1.
 */
public class CenterLockListener extends RecyclerView.OnScrollListener {

    public interface CenterLockListenerListener {
        void onScrolledToIndex(int index);
    }

    private int mCenter;
    private CenterLockListenerListener mListener;

    public CenterLockListener(int center, CenterLockListenerListener listener) {
        this.mCenter = center;
        this.mListener = listener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (layoutManager == null || adapter == null) return;

        int lastPosition = adapter.getItemCount() - 1;
        int bestPosition = RecyclerView.NO_POSITION;
        int bestDelta = 0;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int position = recyclerView.getChildAdapterPosition(child);
            if (position <= 0 || position >= lastPosition) continue;
            int childCenter = (layoutManager.getDecoratedLeft(child) + layoutManager.getDecoratedRight(child)) / 2;
            int delta = childCenter - mCenter;
            if (bestPosition == RecyclerView.NO_POSITION || Math.abs(delta) < Math.abs(bestDelta)) {
                bestPosition = position;
                bestDelta = delta;
            }
        }
        if (bestPosition == RecyclerView.NO_POSITION) return;

        // The snap scroll ends in another idle state with a delta of 0, which stops here.
        if (bestDelta != 0) recyclerView.smoothScrollBy(bestDelta, 0);
        if (mListener != null) mListener.onScrolledToIndex(bestPosition - 1);
    }
}
