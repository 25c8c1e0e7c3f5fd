/*
 * Shows exercise holders in a RecyclerView, each with a caption and an add icon that is orange
 * when the exercise burned something and gray otherwise. When canAddActivity is set, the
 * constructor appends a placeholder holder with exercise_id -1. onBindViewHolder draws any item
 * with that id as an add-custom button instead of a named row. Captions are resolved once in the
 * constructor and kept in mNames by position. Item taps and add-custom taps go to the optional
 * listener.
 */
package com.evrenor.evrenor.adapters.lists;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrenor.evrenor.R;
import com.evrenor.evrenor.bases.SBFragmentDrawer;
import com.evrenor.evrenor.customViews.SBFlipImageView;
import com.evrenor.evrenor.models.SBSportExerciseHolder;

public class SBRecycleViewAdapterSportExercises extends RecyclerView.Adapter<SBRecycleViewAdapterSportExercises.ViewHolder> {

    SBSportExerciseHolder[] mTypes;
    Context mLocalContext;
    private OnSportExercisesItemClickListener mSportExercisesItemClickListener;
    /**
     * Drawable id picked for each position on its first bind, or -1 until then.
     */
    int[] mChecks;
    /**
     * Caption for each position, resolved in the constructor; it is empty when no exercise
     * matches.
     */
    String[] mNames;
    boolean mCanAddActivity;

    public void setOnSportExercisesItemClickListener(OnSportExercisesItemClickListener listener){
        mSportExercisesItemClickListener = listener;
    }


    public SBRecycleViewAdapterSportExercises(SBSportExerciseHolder[] types, Activity cx, boolean canAddActivity) {

        mCanAddActivity = canAddActivity;
        if (mCanAddActivity) {

            // trailing placeholder item that shows the "add custom" button
            SBSportExerciseHolder item = new SBSportExerciseHolder();
            item.exercise_id = -1;

            // Copies the given holders into an array one slot longer, so the placeholder sits
            // last.
            mTypes = new SBSportExerciseHolder[types.length + 1];
            for (int i=0;i<types.length;i++)
                mTypes[i] = types[i];

            mTypes[mTypes.length - 1] = item;
        }
        else {

            // Without the add row, the caller's array is used as it is.
            mTypes = types;
        }

        mLocalContext = cx;
        mChecks = new int[mTypes.length];
        mNames = new String[mTypes.length];
        for (int i=0;i<mTypes.length;i++) {
            mChecks[i] = -1;
            mNames[i] = "";
            // The caption is the name of the first entry in the holder's exercises whose
            // exercise_id equals the holder's own exercise_id; the name stays empty when exercises
            // is null or nothing matches.
            if (mTypes[i].exercises != null) {
                for (int ii = 0; ii < mTypes[i].exercises.length; ii++) {
                    if (mTypes[i].exercises[ii].exercise_id == mTypes[i].exercise_id) {
                        mNames[i] = mTypes[i].exercises[ii].exercise_name;
                        break;
                    }
                }
            }
        }
    }


    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView
                textViewCaption;
        LinearLayout linearLayoutRoot;
        SBFlipImageView imageView;
        Button buttonAdd;
        LinearLayout linearLayoutName;
        int drawableid;

        public ViewHolder(View v) {
            super(v);

            textViewCaption = (TextView) v.findViewById(R.id.textViewCaption);
            linearLayoutRoot = (LinearLayout) v.findViewById(R.id.linearLayoutRoot);
            imageView = (SBFlipImageView) v.findViewById(R.id.imageView);
            buttonAdd = (Button) v.findViewById(R.id.buttonAdd);
            linearLayoutName = (LinearLayout) v.findViewById(R.id.linearLayoutName);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_check, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final SBSportExerciseHolder item = mTypes[position];

        // Any holder with exercise_id -1, including one passed in by the caller, is drawn as the
        // add-custom button.
        if (item.exercise_id != -1) {

            holder.buttonAdd.setVisibility(View.GONE);
            holder.linearLayoutName.setVisibility(View.VISIBLE);

            holder.imageView.getDrawable();
            // The first bind of a position records which drawable it got, while the image itself
            // is set from burned on every bind.
            if (mChecks[position] == -1) {

                if (item.burned > 0) {

                    holder.imageView.doFlipToImage(R.drawable.add_button_orange);
                    mChecks[position] = R.drawable.add_button_orange;
                } else {

                    holder.imageView.doFlipToImage(R.drawable.add_button_gray);
                    mChecks[position] = R.drawable.add_button_gray;
                }
            }
            if (item.burned > 0) {

                holder.imageView.doFlipToImage(R.drawable.add_button_orange);
            } else {

                holder.imageView.doFlipToImage(R.drawable.add_button_gray);
            }

            holder.textViewCaption.setText(mNames[position]);

            // Reattached on every bind because a recycled holder may last have shown the add row,
            // which cleared this listener.
            holder.linearLayoutRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mSportExercisesItemClickListener != null) {

                        mSportExercisesItemClickListener.OnSportExercisesItemClick(item);
                    }
                }
            });

            SBFragmentDrawer.setButtonSelectionOrangeBackgroundResource(holder.linearLayoutRoot);
        }
        else {

            // Clears the root click listener so a recycled item row does not keep forwarding item
            // clicks from this row.
            holder.linearLayoutRoot.setOnClickListener(null);
            holder.buttonAdd.setText(R.string.activity_sport_actions_add_custom);
            holder.buttonAdd.setVisibility(View.VISIBLE);
            holder.buttonAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mSportExercisesItemClickListener != null) {

                        mSportExercisesItemClickListener.OnAddCustomItemClick();
                    }
                }
            });

            holder.linearLayoutName.setVisibility(View.GONE);
            SBFragmentDrawer.setButtonSelectionSolidOrangeRoundedBackgroundResource(holder.buttonAdd);
        }
    }

    @Override
    public int getItemCount() {
        return (mTypes != null) ? mTypes.length : 0;
    }

    /**
     * Returns the holder at a position; when the add row is enabled, the last position returns the
     * -1 placeholder.
     */
    public SBSportExerciseHolder getItem(int position) {
        return mTypes[position];
    }

    /**CALLBACK*************************************************
     * **********************************************************/

    public interface OnSportExercisesItemClickListener {
        /**
         * Called with the tapped holder; the placeholder row never calls it.
         */
        public void OnSportExercisesItemClick(SBSportExerciseHolder item);
        /**
         * Called from the add-custom button, with no item attached.
         */
        public void OnAddCustomItemClick();
    }
}
