/*
 * Binds food types to a RecyclerView list where each row shows the type name and a check image,
 * green when the type is marked eaten and gray when it is not. Row taps are reported to
 * OnFoodTypesItemClickListener with the tapped SBFoodType.
 */
package com.evrenor.evrenor.adapters.lists;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrenor.evrenor.R;
import com.evrenor.evrenor.bases.SBFragmentDrawer;
import com.evrenor.evrenor.customViews.SBFlipImageView;
import com.evrenor.evrenor.models.SBFoodType;

public class SBRecycleViewAdapterFoodTypes extends RecyclerView.Adapter<SBRecycleViewAdapterFoodTypes.ViewHolder> {

    SBFoodType[] mTypes;
    Context mLocalContext;
    /**
     * Per-position drawable id of the check image, set to -1 until the row's first bind records
     * it.
     */
    int[] mChecks;

    private OnFoodTypesItemClickListener mFoodTypesItemClickListener;
    public interface OnFoodTypesItemClickListener {
        void OnFoodTypesItemClick(SBFoodType item);
    }

    public void setOnFoodTypesItemClickListener(OnFoodTypesItemClickListener listener) {
        mFoodTypesItemClickListener = listener;
    }

    public SBRecycleViewAdapterFoodTypes(SBFoodType[] types, Activity activity) {
        mTypes = types;
        mLocalContext = activity;
        mChecks = new int[mTypes.length];
        for (int i = 0; i < mTypes.length; i++) {
            mChecks[i] = -1;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewCaption;
        LinearLayout linearLayoutRoot;
        SBFlipImageView imageView;
        int drawableid;

        public ViewHolder(View v) {
            super(v);
            textViewCaption = (TextView) v.findViewById(R.id.textViewCaption);
            linearLayoutRoot = (LinearLayout) v.findViewById(R.id.linearLayoutRoot);
            imageView = (SBFlipImageView) v.findViewById(R.id.imageView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_check, parent, false);
        ViewHolder vh = new ViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SBFoodType item = mTypes[position];

        holder.imageView.getDrawable();

        // On the first bind of a position the chosen image id is stored in mChecks; this adapter
        // reads the array nowhere else.
        if (mChecks[position] == -1) {
            if (item.is_eaten) {
                holder.imageView.doFlipToImage(R.drawable.add_button_green);
                mChecks[position] = R.drawable.add_button_green;
            } else {
                holder.imageView.doFlipToImage(R.drawable.add_button_gray);
                mChecks[position] = R.drawable.add_button_gray;
            }
        }

        // Runs on every bind, so the image always follows the current is_eaten flag, whatever
        // mChecks holds.
        if (item.is_eaten) {
            holder.imageView.doFlipToImage(R.drawable.add_button_green);
        } else {
            holder.imageView.doFlipToImage(R.drawable.add_button_gray);
        }


        holder.textViewCaption.setText(item.foodtype_name);

        // The listener receives the captured item rather than the position, so it gets the object
        // bound to this row.
        holder.linearLayoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFoodTypesItemClickListener != null) {
                    mFoodTypesItemClickListener.OnFoodTypesItemClick(item);
                }
            }
        });
        // The background is applied on every bind, so a recycled row always gets the green
        // selection style.
        SBFragmentDrawer.setButtonSelectionGreenBackgroundResource(holder.linearLayoutRoot);
    }

    @Override
    public int getItemCount() {
        // A null types array gives zero rows.
        return mTypes != null ? mTypes.length : 0;
    }

    public SBFoodType getItem(int position) {
        return mTypes[position];
    }
}
