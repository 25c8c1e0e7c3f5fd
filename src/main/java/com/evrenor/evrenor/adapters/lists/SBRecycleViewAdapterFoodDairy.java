package com.evrenor.evrenor.adapters.lists;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrenor.evrenor.FoodTypesActivity;
import com.evrenor.evrenor.R;
import com.evrenor.evrenor.bases.SBFragmentDrawer;
import com.evrenor.evrenor.customViews.SBImageView;
import com.evrenor.evrenor.models.SBMeal;
import com.evrenor.evrenor.utils.SBDateUtils;

import java.util.Calendar;

public class SBRecycleViewAdapterFoodDairy extends RecyclerView.Adapter<SBRecycleViewAdapterFoodDairy.ViewHolder> {

    /**
     * Kind of day the list shows, passed to the constructor as type: past, today or future.
     */
    public static int TYPE_PAST = 0;
    public static int TYPE_PRESENT = 1;
    public static int TYPE_FUTURE = 2;

    public interface OnFoodDairyItemClickListener {
        public void OnFoodDairyItemClick(SBMeal meal);
    }

    SBMeal[] mMeals;
    Context mLocalContext;
    /**
     * Day value handed on unchanged to FoodTypesActivity when a meal is opened.
     */
    double mDt;
    int mType;

    private OnFoodDairyItemClickListener mFoodDairyItemClickListener;

    public void setOnFoodDairyItemClickListener(OnFoodDairyItemClickListener l)
    {
        mFoodDairyItemClickListener = l;
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public SBRecycleViewAdapterFoodDairy(SBMeal[] meals, Activity activity, int type, double dt)
    {
        this.mMeals = meals;
        mLocalContext = activity;
        mType = type;
        mDt = dt;
    }

    // Provide a reference to the views for each data item
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewName;
        TextView textViewTime;
        LinearLayout linearLayoutRoot;
        ImageButton imageButton;
        SBImageView imageView;
        Drawable defaultRootBackground;
        public ViewHolder(View v)
        {
            super(v);
            imageButton = (ImageButton)v.findViewById(R.id.imageButton);
            textViewName = (TextView)v.findViewById(R.id.textViewName);
            textViewTime = (TextView)v.findViewById(R.id.textViewTime);
            linearLayoutRoot = (LinearLayout)v.findViewById(R.id.linearLayoutRoot);
            imageView = (SBImageView)v.findViewById(R.id.imageView);
            defaultRootBackground = linearLayoutRoot.getBackground();
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_dairy, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final SBMeal item = mMeals[position];
        holder.imageView.setImageResource(getImageResourceForMealById(item.meal_id));

        // the current time
        Calendar cal = SBDateUtils.getTodayCalendar();
        // Current time as zero-padded HH:mm, the same form as the meal start, so both go through
        // getIntTimeFromStr; 9:05 becomes 09:05.
        String calStr = String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));

        // check is the time of meal is in future w.r.t to current time
        boolean isTimeFutureTime = false;
        // Only a strictly later start counts as future, so a meal starting this very minute is
        // treated as past and can be opened.
        if (SBDateUtils.getIntTimeFromStr(item.start) > SBDateUtils.getIntTimeFromStr(calStr))
        {
            isTimeFutureTime = true;
        }

        // reset the row state, which may come from a recycled row
        holder.linearLayoutRoot.setOnClickListener(null);
        holder.linearLayoutRoot.setBackgroundDrawable(holder.defaultRootBackground);

        // get the color for the label (time label) based on:
        int colorForList = 0;
        // if the type of day passed to this adapter is future, all meals are shown inactive
        if (mType == TYPE_FUTURE)
        {
            // On a future day every meal is grey and gets no click listener, whatever its time.
            // Any type other than future or today, including past, falls through to the green
            // branch.
            colorForList = mLocalContext.getResources().getColor(R.color.colorActivityDashboardGrayButtonBackground);
        }
        // or, if it is today, look at the time wrt to now
        else if (mType == TYPE_PRESENT && isTimeFutureTime)
        {
            // the meal is in future wrt to current time
            colorForList = mLocalContext.getResources().getColor(R.color.colorActivityDashboardGrayButtonBackground);
        }
        else
        {
            // the meal is in past or now wrt to current time
            colorForList = mLocalContext.getResources().getColor(R.color.colorActivityDashboardCircleIn);

            // add the click listener only in this case

            holder.linearLayoutRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the food types for this meal on the adapter's day.
                    FoodTypesActivity.doRunActivity(mLocalContext, item.meal_id, mDt);
                }
            });
            SBFragmentDrawer.setButtonSelectionGreenBackgroundResource(holder.linearLayoutRoot);

        }

        // The time label and the icon share one tint: grey for meals that cannot be opened yet,
        // green for meals past or now on today or on any past day.
        holder.textViewTime.setTextColor(colorForList);
        holder.imageView.setColorFilter(colorForList);


        holder.textViewName.setText(item.meal_name);
        holder.textViewTime.setText(item.start);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null meal array shows an empty list.
        return mMeals != null ? mMeals.length : 0;
    }

    /**
     * Large icon for a meal id: 1 breakfast, 3 lunch, 5 dinner, 8 alcohol, anything else snack.
     * Keep this in step with the small-icon mapping below.
     */
    public static int getBigImageResourceForMealById(int meal_id) {
        int res = R.drawable.snack_big;
        switch (meal_id) {
            case 1:
                res = R.drawable.breakfast_big;
                break;
            case 3:
                res = R.drawable.lunch_big;
                break;
            case 5:
                res = R.drawable.dinner_big;
                break;
            case 8:
                res = R.drawable.alcohol_big;
                break;
        }

        return res;
    }

    /**
     * Small-icon version of the mapping above, with the same ids and the same snack default.
     */
    private int getImageResourceForMealById(int meal_id)
    {
        int res = R.drawable.snack;
        switch (meal_id)
        {
            case 1:
                res = R.drawable.breakfast;
                break;
            case 3:
                res = R.drawable.lunch;
                break;
            case 5:
                res = R.drawable.dinner;
                break;
            case 8:
                res = R.drawable.alcohol;
                break;
        }

        return res;
    }


}
