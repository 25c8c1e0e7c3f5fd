/*
 * Feeds a RecyclerView with one row per workout set of an exercise holder, plus a trailing row
 * that only shows an add-set button, so the item count is the number of sets plus one. Each set
 * row shows its number, a weight or minutes oval, a reps oval for non-minute workouts and a load
 * icon, and it can be swiped left to reveal a delete button. The touch listener feeds a
 * GestureDetector whose scroll callback drags the row. On release, doViewHolderScroll snaps the
 * row open or shut and the result is stored in mScrollsPositions, so rebinding restores it. Taps,
 * copy, delete and add are forwarded to the optional listener given through
 * setOnArticleItemClickListener.
 */
package com.evrenor.evrenor.adapters.lists;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrenor.evrenor.R;
import com.evrenor.evrenor.bases.SBFragmentDrawer;
import com.evrenor.evrenor.customViews.SBOvalDashboard;
import com.evrenor.evrenor.models.SBSportExerciseHolder;
import com.evrenor.evrenor.models.SBSportWorkoutSet;

public class SBRecycleViewAdapterSets extends RecyclerView.Adapter<SBRecycleViewAdapterSets.ViewHolder> {

    /**
     * Source of the rows; its workout.sets array is indexed by row position and may be unreadable,
     * in which case only the add row is shown.
     */
    SBSportExerciseHolder mSportExerciseHolder;
    Context mLocalContext;
    /**
     * Workout type: 1 switches set rows to minutes without a reps oval, and any other value shows
     * the weight label and reps.
     */
    int mWorkoutType;
    /**
     * Optional receiver of row actions; every callback checks it for null, so the adapter works
     * without one.
     */
    private OnSBRecycleViewAdapterSetsListener mSBRecycleViewAdapterSetsListener;

    public void setOnArticleItemClickListener(OnSBRecycleViewAdapterSetsListener listener){
        mSBRecycleViewAdapterSetsListener = listener;
    }


    /**
     * Stores the context used for resources and gesture detection, then takes the data and resets
     * every row's saved swipe offset.
     */
    public SBRecycleViewAdapterSets(Activity cx, SBSportExerciseHolder se, int workout_type) {

        mLocalContext = cx;
        doInitArray(se, workout_type);
    }

    /**
     * Saved horizontal scroll per row, with one slot per set plus one for the add row; each value
     * is 0 or the snapped offset written on touch release, and an empty array means no offsets are
     * restored.
     */
    int[] mScrollsPositions;

    private void doInitArray(SBSportExerciseHolder se, int workout_type){
        mSportExerciseHolder = se;
        mWorkoutType = workout_type;

        // Any failure while reading the sets, such as a null holder, workout or sets array, falls
        // back to an empty offset array.
        try {
            mScrollsPositions = new int[mSportExerciseHolder.workout.sets.length + 1];
            for (int i = 0; i < mScrollsPositions.length; i++){
                mScrollsPositions[i] = 0;
            }
        }
        catch (Exception ex) {
            mScrollsPositions = new int[0];
        }
    }

    /**
     * Replaces the data and clears all saved swipe offsets before redrawing, so a row that was
     * left open before a reload comes back closed.
     */
    public void doReloadDataForAdapter(SBSportExerciseHolder se, int workout_type){
        doInitArray(se, workout_type);
        notifyDataSetChanged();
    }



    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView
                textViewKg;
        TextView
                textViewRepls;
        FrameLayout
                FrameLayoutSet,
                FrameLayoutFirst;
        LinearLayout LinearLayoutSet;
        ImageView imageViewLoad;
        TextView
                textViewSetNum;
        SBOvalDashboard
                viewOvalRep,
                viewOvalWeight;
        ImageButton imageButtonCopyPaste;

        Button ButtonAddSet;
        ImageButton ImageButtonDelete;

        public ViewHolder(View v) {
            super(v);

            textViewKg = (TextView) v.findViewById(R.id.textViewKg);
            // Keeps the layout's original label text so it can be put back when a holder used for
            // a minutes workout is rebound for a weight workout.
            textViewKg.setTag(textViewKg.getText());
            textViewRepls = (TextView) v.findViewById(R.id.textViewRepls);
            FrameLayoutSet = (FrameLayout) v.findViewById(R.id.FrameLayoutSet);
            FrameLayoutFirst = (FrameLayout) v.findViewById(R.id.FrameLayoutFirst);
            LinearLayoutSet = (LinearLayout) v.findViewById(R.id.LinearLayoutSet);
            imageViewLoad = (ImageView) v.findViewById(R.id.imageViewLoad);
            textViewSetNum = (TextView) v.findViewById(R.id.textViewSetNum);
            viewOvalRep = (SBOvalDashboard) v.findViewById(R.id.viewOvalRep);
            viewOvalWeight = (SBOvalDashboard) v.findViewById(R.id.viewOvalWeight);
            imageButtonCopyPaste = (ImageButton) v.findViewById(R.id.imageButtonCopyPaste);
            ButtonAddSet = (Button) v.findViewById(R.id.ButtonAddSet);
            ImageButtonDelete = (ImageButton) v.findViewById(R.id.ImageButtonDelete);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_activity_action, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The last position is always the add-set row, which has no set behind it.
        if (position == getItemCount() - 1) {

            holder.FrameLayoutSet.setVisibility(View.GONE);
            holder.ButtonAddSet.setVisibility(View.VISIBLE);
            // Position 0 being the last position means there are no sets, so the first-time frame
            // is shown along with the button.
            if (position == 0) {
                holder.FrameLayoutFirst.setVisibility(View.VISIBLE);
            } else {
                holder.FrameLayoutFirst.setVisibility(View.GONE);
            }
        }
        else {

            holder.FrameLayoutFirst.setVisibility(View.GONE);

            final SBSportWorkoutSet item = mSportExerciseHolder.workout.sets[position];
            holder.textViewSetNum.setText(mLocalContext.getResources().getString(R.string.activity_sport_action_set_set) + " " + Integer.toString(position + 1));
            holder.FrameLayoutSet.setVisibility(View.VISIBLE);
            // Minutes workouts swap the kg label for the minutes string and hide the reps column.
            if (mWorkoutType == 1) {
                holder.textViewKg.setText(R.string.activity_sport_action_set_mins);
                holder.textViewRepls.setVisibility(View.GONE);
                holder.viewOvalRep.setVisibility(View.GONE);
            }
            else {

                holder.textViewKg.setText((CharSequence) holder.textViewKg.getTag());
                holder.textViewRepls.setVisibility(View.VISIBLE);
                holder.viewOvalRep.setVisibility(View.VISIBLE);
                holder.viewOvalRep.doSelectOrange(true);
                holder.viewOvalRep.doSetOvalText(String.valueOf(item.num));
            }
            holder.viewOvalWeight.doSelectOrange(true);
            // Formats the value with no decimals; for example, 42.0 shows as 42.
            holder.viewOvalWeight.doSetOvalText(String.format("%.0f", item.sportworkoutset_value));

            holder.ButtonAddSet.setVisibility(View.GONE);

            // The load icon rises with the set number: the first set gets the 50 icon, the second
            // the 75 icon, and every later set the 100 icon.
            if (position == 1) {
                holder.imageViewLoad.setImageResource(R.drawable.power_icon_75);
            } else {
                if (position == 0) {
                    holder.imageViewLoad.setImageResource(R.drawable.power_icon_50);
                } else {
                    holder.imageViewLoad.setImageResource(R.drawable.power_icon_100);
                }
            }

            // A new detector is built on each bind and captures this row's item and position; the
            // touch listener below passes it every event.
            final GestureDetector detector = new GestureDetector(mLocalContext, new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {

                }

                // Taps on a swipeable row are reported here, because the touch listener consumes
                // its events and so the row's plain click listener does not run.
                @Override
                public boolean onSingleTapUp(MotionEvent e) {

                    if (mSBRecycleViewAdapterSetsListener != null)
                        mSBRecycleViewAdapterSetsListener.OnItemClick(item, position);

                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                    // The row can slide left by at most this dimension, and the same width decides
                    // snapping in doViewHolderScroll.
                    final int maxWidth = mLocalContext.getResources().getDimensionPixelSize(R.dimen.list_item_action_set_height);

                    // distanceX is positive when the finger moves left, so wc is the offset the
                    // row would reach after this step.
                    int wc = holder.LinearLayoutSet.getScrollX() + (int) distanceX;

                    if (wc > 0) {

                        // swipe left reveals the delete button, clamped to maxWidth
                        if (wc <= maxWidth) {
                            holder.LinearLayoutSet.scrollBy((int) distanceX, 0);
                        } else {
                            // Clamps the offset to exactly maxWidth: with maxWidth 100 and scrollX
                            // 80, a step of 30 would give 110, so the row only moves by 20.
                            holder.LinearLayoutSet.scrollBy(maxWidth - holder.LinearLayoutSet.getScrollX(), 0);
                        }
                    }
                    else {

                        // Dragging right past the closed position pins the row at 0 instead of
                        // scrolling to a negative offset.
                        holder.LinearLayoutSet.scrollTo(0, 0);
                    }

                    holder.ImageButtonDelete.setVisibility(View.VISIBLE);
                    // The delete button fades in with the drag, so an offset of 50 out of 100
                    // gives alpha 0.5; alpha reaches 1 only when the row is fully open.
                    float ww = (float) holder.LinearLayoutSet.getScrollX() / (float) maxWidth;
                    holder.ImageButtonDelete.setAlpha(ww);
                    int action = e2.getAction();
                    Log.d("onScroll", Integer.toString(action) + " | " + Float.toString(distanceX) + " | " + Integer.toString(holder.LinearLayoutSet.getScrollX()) + " | " + Integer.toString(wc));

                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {

                }

                // Only logs the swipe direction and returns false, so a fling has no effect on the
                // row.
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                    String TAG = "SWIPE";

                    if (e1.getX() < e2.getX()) {
                        Log.d(TAG, "Left to Right swipe performed");
                    }

                    if (e1.getX() > e2.getX()) {
                        Log.d(TAG, "Right to Left swipe performed");
                    }

                    if (e1.getY() < e2.getY()) {
                        Log.d(TAG, "Up to Down swipe performed");
                    }

                    if (e1.getY() > e2.getY()) {
                        Log.d(TAG, "Down to Up swipe performed");
                    }

                    return false;
                }
            });


            holder.ImageButtonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Deletion is accepted only when the button is fully opaque, which happens
                    // when the row is snapped or dragged fully open; a half-revealed button
                    // ignores taps.
                    if (holder.ImageButtonDelete.getAlpha() == 1) {

                        if (mSBRecycleViewAdapterSetsListener != null) {
                            mSBRecycleViewAdapterSetsListener.OnDeleteClick(item, position);
                        }
                    }
                }
            });

            // Runs only when the touch listener returns false, which is the case for the single
            // set row that cannot be swiped.
            holder.LinearLayoutSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mSBRecycleViewAdapterSetsListener != null)
                        mSBRecycleViewAdapterSetsListener.OnItemClick(item, position);
                }
            });

            holder.LinearLayoutSet.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // With exactly one set plus the add row, the only set cannot be swiped, so its
                    // events go to the view's normal click handling instead.
                    if (getItemCount() == 2 && position == 0) {
                        return false;
                    }
                    detector.onTouchEvent(event);
                    Log.d("onTouch", Integer.toString(event.getAction()));
                    // On release or cancel the row snaps open or closed, and the snapped offset is
                    // saved for this position so rebinding keeps it.
                    if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {

                        doViewHolderScroll(holder, holder.LinearLayoutSet.getScrollX());
                        mScrollsPositions[position] = holder.LinearLayoutSet.getScrollX();
                    }
                    // Returning true consumes the event, so the view's own click handling is
                    // skipped and taps arrive through onSingleTapUp instead.
                    return true;
                }
            });

        holder.imageButtonCopyPaste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the set at click time, using the position captured at bind.
                final SBSportWorkoutSet item = mSportExerciseHolder.workout.sets[position];

                if (mSBRecycleViewAdapterSetsListener != null)
                    mSBRecycleViewAdapterSetsListener.OnCopyClick(item, position);
            }
        });
        }

        // The add listener is attached on every bind, but the button is visible only on the last
        // row.
        holder.ButtonAddSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mSBRecycleViewAdapterSetsListener != null)
                    mSBRecycleViewAdapterSetsListener.OnAddSetClick();
            }
        });

        SBFragmentDrawer.setButtonSelectionSolidOrangeRoundedBackgroundResource(holder.ButtonAddSet);
        // Restores the saved offset for this position, which also resets a recycled holder that
        // was left open; this is skipped when the offset array is empty because the sets could not
        // be read.
        if (mScrollsPositions.length > 0)
            doViewHolderScroll(holder, mScrollsPositions[position]);
    }

    @Override
    public int getItemCount() {

        int ii = 1;
        try {
            // Adds one for the trailing add row; if reading the sets throws, the count stays 1 so
            // only that row shows.
            ii = mSportExerciseHolder.workout.sets.length + 1;
        }
        catch (Exception ex) {}
        return ii;
    }

    /**
     * Snaps a row fully open or closed from a scroll offset: half of maxWidth or more opens it
     * with the delete button opaque, and anything less closes it and hides the button. With
     * maxWidth 100, an offset of 50 opens and 49 closes.
     */
    private void doViewHolderScroll (SBRecycleViewAdapterSets.ViewHolder holder, int sc) {

        if (sc != 0) {

            final int maxWidth = mLocalContext.getResources().getDimensionPixelSize(R.dimen.list_item_action_set_height);

            if (sc >= maxWidth / 2) {

                holder.LinearLayoutSet.scrollTo(maxWidth, 0);
                holder.ImageButtonDelete.setVisibility(View.VISIBLE);
                holder.ImageButtonDelete.setAlpha(1);
            } else {
                holder.LinearLayoutSet.scrollTo(0, 0);
                holder.ImageButtonDelete.setAlpha(0);
                holder.ImageButtonDelete.setVisibility(View.GONE);
            }
        } else {
            holder.LinearLayoutSet.scrollTo(0, 0);
            holder.ImageButtonDelete.setAlpha(0);
            holder.ImageButtonDelete.setVisibility(View.GONE);
        }
    }



    /**CALLBACK*************************************************
     * **********************************************************/

    public interface OnSBRecycleViewAdapterSetsListener {
        /**
         * Called with the tapped set and its row position, from either the gesture tap or the
         * plain click.
         */
        public void OnItemClick(SBSportWorkoutSet item, int position);
        /**
         * Called from the trailing row's add button, with no item attached.
         */
        public void OnAddSetClick();
        public void OnCopyClick(SBSportWorkoutSet item, int position);
        /**
         * Called only when the delete button is fully revealed.
         */
        public void OnDeleteClick(SBSportWorkoutSet item, int position);
    }
}
