/*
 * Binds each meal-time plan of the planner's day into a row that shows its name, time span, eaten
 * state, an alarm toggle and a horizontal list of recipe cards served by MealEatTimeRecipeAdapter.
 * This adapter registers itself as that nested adapter's listener, so taps on a card's name or log
 * button come back here. Logging posts an eaten-product request through an async task; on success
 * it flips the product's eaten flag, refreshes the nested list and scrolls it back to the current
 * recipe. The alarm button either inserts a 15-minute calendar event at a picked time on the
 * activity's current date or deletes the existing event. The read-only flag disables the row's
 * flip button, alarm button and the cards' log buttons.
 */
package com.evrenor.evrenor.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.CalendarContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evrenor.evrenor.MealPlannerActivity;
import com.evrenor.evrenor.R;
import com.evrenor.evrenor.RecipeActivity;
import com.evrenor.evrenor.asynctask.AsyncTaskLoadFoodAddEatenProduct;
import com.evrenor.evrenor.customViews.SBFlipImageView;
import com.evrenor.evrenor.models.SBFoodAddEatenProductPost;
import com.evrenor.evrenor.models.SBFoodMealPlan;
import com.evrenor.evrenor.models.SBProduct;
import com.evrenor.evrenor.models.THTTPResult;
import com.evrenor.evrenor.utils.CenterLockListener;
import com.evrenor.evrenor.utils.SBCalendarEventUtils;
import com.evrenor.evrenor.utils.SBDateUtils;
import com.evrenor.evrenor.utils.SBProgressUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class MealEatTimeAdapter extends RecyclerView.Adapter<MealEatTimeAdapter.ViewHolder> implements MealEatTimeRecipeAdapter.MealEatTimeRecipeAdapterListener {

    /**
     * Serves as dialog parent and context, and supplies the planner's current date and the content
     * resolver for calendar inserts.
     */
    private MealPlannerActivity mCurrentActivity;
    /**
     * One spinner is shared by all rows; it is shown before each log request and dismissed in that
     * request's callback.
     */
    private ProgressDialog mProgressDialog;
    private boolean mIsReadOnly;
    /**
     * The array is held by reference, so the isAlarmActive and is_eaten changes made here are
     * visible to the caller's plans.
     */
    private SBFoodMealPlan[] mMealEatTimes;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public Context parentContext;
        /**
         * Half the parent list's measured width, handed to CenterLockListener as the point the
         * recipe list locks to; it is 0 if the parent was not measured yet.
         */
        public int center;

        public ViewHolder(View itemView, Context parentContext, int center) {
            super(itemView);
            this.parentContext = parentContext;
            this.center = center;
        }
    }

    public MealEatTimeAdapter(MealPlannerActivity currentActivity, SBFoodMealPlan[] mealEatTimes, boolean isReadOnly) {
        this.mCurrentActivity = currentActivity;
        this.mMealEatTimes = mealEatTimes;
        this.mIsReadOnly = isReadOnly;
        // Alarm state is read from the calendar once, here; binding only reads the cached flag,
        // and the click handlers keep it in step.
        for (int i=0; i<this.mMealEatTimes.length; i++) {
            this.mMealEatTimes[i].isAlarmActive = SBCalendarEventUtils.isCalendarEventsInCalendar(this.mCurrentActivity, this.mMealEatTimes[i]);
        }
        this.mProgressDialog = SBProgressUtils.newInstanceSpinner(currentActivity, currentActivity.getResources().getString(R.string.dialog_please_wait), "", "", null);
    }

    @Override
    public MealEatTimeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context parentContext = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(parentContext);
        View contactView = inflater.inflate(R.layout.view_meal_eat_time_item, parent, false);
        // For example, a 1080 px wide parent gives a center of 540.
        MealEatTimeAdapter.ViewHolder viewHolder = new MealEatTimeAdapter.ViewHolder(contactView, parentContext, parent.getMeasuredWidth()/2);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MealEatTimeAdapter.ViewHolder holder, int position) {

        final SBFoodMealPlan mealEatTime = this.mMealEatTimes[position];
        final View view = holder.itemView;

        // Apply Meal Time Flip Image View
        final SBFlipImageView applyMealTimeFlipImageView = (SBFlipImageView)view.findViewById(R.id.applyMealTimeFlipImageViewFlipImageView);
        applyMealTimeFlipImageView.setEnabled(!this.mIsReadOnly);
        applyMealTimeFlipImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flip button logs whatever getCurrentRecipe returns at click time, not the
                // card that was tapped.
                SBProduct currentProduct = mealEatTime.getCurrentRecipe();
                MealEatTimeAdapter.this.logMealEatTimeRecipe(mealEatTime, currentProduct, view);
            }
        });
        // Blue marks an eaten current recipe and gray an uneaten one, matching the image
        // logMealEatTimeRecipe flips to after a successful request.
        applyMealTimeFlipImageView.setImageResource(mealEatTime.getCurrentRecipe().is_eaten ? R.drawable.add_button_blue : R.drawable.add_button_gray);

        // Name Text View
        TextView nameTextView = (TextView)view.findViewById(R.id.nameTextView);
        nameTextView.setText(mealEatTime.meal_name);

        // Alarm Image Button
        final ImageButton alarmImageButton = (ImageButton)view.findViewById(R.id.alarmImageButton);
        alarmImageButton.setEnabled(!this.mIsReadOnly);
        alarmImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // With no alarm, a time picker chooses when to add a calendar event; with an
                // alarm, the existing event is deleted instead.
                if (!mealEatTime.isAlarmActive) {
                    TimePickerDialog tpd = new TimePickerDialog(MealEatTimeAdapter.this.mCurrentActivity,
                            new TimePickerDialog.OnTimeSetListener(){
                                @Override
                                public void onTimeSet(TimePicker view, int hourOfDay, int minute){
                                    // The event is added only while the picker view is still
                                    // shown; otherwise the callback does nothing.
                                    if (view.isShown()){
                                        // This branch runs only when the alarm was off, so the
                                        // toggle sets it to true.
                                        mealEatTime.isAlarmActive = !mealEatTime.isAlarmActive;
                                        final SBProduct currentRecipe = mealEatTime.getCurrentRecipe();
                                        ImageButton imageButton = (ImageButton)v;
                                        imageButton.setImageResource(mealEatTime.isAlarmActive ? R.drawable.meal_planner_alarm_active : R.drawable.meal_planner_alarm_inactive);
                                        Calendar currentDate = MealEatTimeAdapter.this.mCurrentActivity.getmCurrentDate();
                                        // Begin and end use the planner's current day with the
                                        // picked hour and minute in the default time zone. For
                                        // example, 12:50 gives 12:50 to 13:05, and 23:50 ends at
                                        // 00:05 the next day.
                                        Calendar beginTime = new GregorianCalendar(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
                                        Calendar endTime = new GregorianCalendar(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
                                        endTime.add(Calendar.MINUTE, 15);
                                        ContentValues values = new ContentValues();
                                        values.put(CalendarContract.Events.CALENDAR_ID, SBCalendarEventUtils.getCalendarDefaultId(MealEatTimeAdapter.this.mCurrentActivity));
                                        values.put(CalendarContract.Events.DTSTART, beginTime.getTimeInMillis());
                                        values.put(CalendarContract.Events.DTEND, endTime.getTimeInMillis());
                                        values.put(CalendarContract.Events.TITLE, mealEatTime.meal_name);
                                        values.put(CalendarContract.Events.DESCRIPTION, currentRecipe.product_name);
                                        values.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_FREE);
                                        // The event time zone matches the default zone that the
                                        // GregorianCalendar instances used to compute the millis.
                                        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                                        values.put(CalendarContract.Events.CUSTOM_APP_PACKAGE, MealEatTimeAdapter.this.mCurrentActivity.getPackageName());
                                        // The plan's unique id from SBCalendarEventUtils is stored
                                        // on the event.
                                        values.put(CalendarContract.Events.CUSTOM_APP_URI, SBCalendarEventUtils.getMealUniqueId(mealEatTime));
                                        MealEatTimeAdapter.this.mCurrentActivity.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
                                    }
                                }},
                            SBDateUtils.getHoursFromTimeString(mealEatTime.start),
                            SBDateUtils.getMinutesFromTimeString(mealEatTime.start),
                    true);
                    tpd.show();
                } else {
                    // The icon and flag change only when the deletion reports success; otherwise
                    // the alarm keeps showing as active.
                    if (SBCalendarEventUtils.deleteCalendarEventInCalendar(MealEatTimeAdapter.this.mCurrentActivity, mealEatTime)) {
                        ((ImageButton) v).setImageResource(R.drawable.meal_planner_alarm_inactive);
                        mealEatTime.isAlarmActive = false;
                    }
                }
            }
        });
        alarmImageButton.setImageResource(mealEatTime.isAlarmActive ? R.drawable.meal_planner_alarm_active : R.drawable.meal_planner_alarm_inactive);

        // Time Interval Text View
        TextView timeIntervalTextView = (TextView)view.findViewById(R.id.timeIntervalTextView);
        timeIntervalTextView.setText(String.format("%s - %s", mealEatTime.start, mealEatTime.meal_end));

        // Recipe Recycler View
        RecyclerView recipeRecyclerView = (RecyclerView)view.findViewById(R.id.recipeRecyclerView);
        recipeRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(holder.parentContext, LinearLayoutManager.HORIZONTAL, false);
        recipeRecyclerView.setLayoutManager(layoutManager);
        // A new nested adapter is built on every bind. It receives this adapter as its listener
        // and the row view, so callbacks can find the row's flip button and recipe list.
        MealEatTimeRecipeAdapter mealEatTimeRecipeAdapter = new MealEatTimeRecipeAdapter(mealEatTime, mealEatTime.products, this, view, this.mIsReadOnly);
        recipeRecyclerView.setAdapter(mealEatTimeRecipeAdapter);
        // Recycled row views keep their old scroll listeners, so without this, a previous plan's
        // listener would also rewrite selection flags.
        recipeRecyclerView.clearOnScrollListeners();
        recipeRecyclerView.addOnScrollListener(new CenterLockListener(holder.center, new CenterLockListener.CenterLockListenerListener() {
            @Override
            public void onScrolledToIndex(int index) {
                // Exactly one product, the one at the reported index, ends up selected; all others
                // are cleared.
                for (int i=0; i<mealEatTime.products.length; i++) {
                    mealEatTime.products[i].is_selected = i == index;
                }
            }
        }));
        this.scrollToCurrentRecipe(mealEatTime, recipeRecyclerView);
    }

    /**
     * Finds the current recipe's array index and scrolls to index + 1, because position 0 of the
     * nested adapter is the leading inset. For example, recipe index 2 maps to position 3. If no
     * product matches, it scrolls to position 1.
     */
    private void scrollToCurrentRecipe(SBFoodMealPlan plan, RecyclerView recipeRecyclerView) {

        int selectedProductIndex = 0;
        SBProduct currentRecipe = plan.getCurrentRecipe();
        for (int i=0; i<plan.products.length; i++) {
            SBProduct product = plan.products[i];
            // Matching is by object identity, so the current recipe must be one of the elements of
            // plan.products.
            if (product == currentRecipe) {
                selectedProductIndex = i;
                break;
            }
        }
        recipeRecyclerView.scrollToPosition(selectedProductIndex+1);
    }

    @Override
    public int getItemCount() {
        return this.mMealEatTimes.length;
    }

    /**
     * A card's log button follows the same path as the flip button, but with the tapped card's
     * product.
     */
    @Override
    public void mealEatTimeRecipeLogItTapped(SBFoodMealPlan parentPlan, SBProduct product, View itemView) {
        this.logMealEatTimeRecipe(parentPlan, product, itemView);
    }

    @Override
    public void mealEatTimeRecipeTapped(SBFoodMealPlan parentPlan, SBProduct product, View itemView) {

        // A recipe id of 0 or more opens the recipe screen. Any negative id shows the product info
        // in a dialog whose OK button only closes it.
        if (product.recipe_id > -1) {
            RecipeActivity.doRunActivity(this.mCurrentActivity, product.food_id, product.meal_id, product.food_type_id, product.recipe_id);
        } else {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.mCurrentActivity);
            dialogBuilder.setMessage(product.product_info);
            dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog okDialog = dialogBuilder.create();
            okDialog.show();
        }
    }

    /**
     * Toggles the eaten state of one product on the server and, only on success, in the local
     * model and the row's views.
     */
    private void logMealEatTimeRecipe(final SBFoodMealPlan parentPlan, final SBProduct product, final View itemView) {

        // The state at tap time is captured, so the callback derives the new state from it rather
        // than from a flag that may have changed since.
        final boolean isEaten = product.is_eaten;

        // The timestamp is the planner's chosen day in seconds with a fraction, e.g. 1700000000123
        // ms becomes 1700000000.123. An amount of 0 un-logs an eaten product; otherwise the
        // product's amount is logged.
        SBFoodAddEatenProductPost eatenProduct = new SBFoodAddEatenProductPost(this.mCurrentActivity.getmCurrentDate().getTimeInMillis() / 1000.0, isEaten ? 0.0 : product.amount, product.meal_id, 10, product.food_id);
        AsyncTaskLoadFoodAddEatenProduct eatenProductAsyncTask = new AsyncTaskLoadFoodAddEatenProduct(this.mCurrentActivity, eatenProduct);
        eatenProductAsyncTask.setOnTaskFinishedListener(new AsyncTaskLoadFoodAddEatenProduct.OnTaskFoodAddEatenProductFinishedListener() {
            @Override
            public void OnTaskFoodAddEatenProductFinished(THTTPResult result) {

                // The spinner is dismissed on every result; a failed result leaves the product and
                // views unchanged.
                MealEatTimeAdapter.this.mProgressDialog.dismiss();
                if (result.code == THTTPResult.SUCCESS_CODE) {

                    Log.w("Evrenor", String.format("Resp; %s", result.description));

                    // Show flip button image - based whether product is eaten or not
                    product.is_eaten = isEaten ? false : true;
                    product.is_selected = true;
                    SBFlipImageView imageButton = (SBFlipImageView)itemView.findViewById(R.id.applyMealTimeFlipImageViewFlipImageView);
                    // The lookup goes through the row view passed in, so the row that started the
                    // request is the one updated.
                    imageButton.doFlipToImage(product.is_eaten ? R.drawable.add_button_blue :  R.drawable.add_button_gray);

                    RecyclerView recipeRecyclerView = (RecyclerView)itemView.findViewById(R.id.recipeRecyclerView);
                    // A full refresh is needed because the nested item count changes. For example,
                    // 3 uneaten products give 5 items, and after logging one, only that card plus
                    // the insets remain, giving 3.
                    recipeRecyclerView.getAdapter().notifyDataSetChanged();
                    MealEatTimeAdapter.this.scrollToCurrentRecipe(parentPlan, recipeRecyclerView);
                }
            }
        });
        // The spinner is shown before the task starts, so it covers the whole request until the
        // callback dismisses it.
        this.mProgressDialog.show();
        eatenProductAsyncTask.doStartTask();
    }
}
