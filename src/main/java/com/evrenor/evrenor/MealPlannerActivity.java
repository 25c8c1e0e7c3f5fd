/*
 * Shows the meal plan for one day, starting with today, and reloads it whenever SwitchDateFragment
 * reports a new date. loadMealPlan starts AsyncTaskLoadFoodMealPlan with the date in seconds, and
 * OnTaskFoodMealPlanFinished replaces the list adapter with the returned plans. The read-only flag
 * set on a date change is passed to each new adapter.
 */
package com.evrenor.evrenor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evrenor.evrenor.adapters.MealEatTimeAdapter;
import com.evrenor.evrenor.asynctask.AsyncTaskLoadFoodMealPlan;
import com.evrenor.evrenor.bases.SBBaseActivity;
import com.evrenor.evrenor.fragments.SwitchDateFragment;
import com.evrenor.evrenor.models.SBFoodMealPlan;
import com.evrenor.evrenor.models.THTTPResult;
import com.evrenor.evrenor.utils.SBProgressUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class MealPlannerActivity extends SBBaseActivity
        implements SwitchDateFragment.OnSwitchDateFragmentInteractionListener,
        AsyncTaskLoadFoodMealPlan.OnTaskFoodMealPlanFinishedListener {

    public static void doRunActivity(Context context) {
        Intent intent = new Intent(context, MealPlannerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private SwitchDateFragment mSwitchDateFragment;
    private RecyclerView mEatTimeRecyclerView;
    private ProgressDialog mProgressDialog;
    /**
     * True when the chosen date lies after the current moment; false for the first load of today.
     */
    private boolean mIsReadOnly;
    private Calendar mCurrentDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meal_planner);

        mSwitchDateFragment = (SwitchDateFragment) getFragmentManager().findFragmentById(R.id.switchDateFragment);
        mSwitchDateFragment.setCurrentDate(new GregorianCalendar());
        mSwitchDateFragment.setAllowOpenTomorrow(true);

        mEatTimeRecyclerView = (RecyclerView) findViewById(R.id.eatTimeRecyclerView);
        mEatTimeRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mEatTimeRecyclerView.setLayoutManager(layoutManager);

        mCurrentDate = new GregorianCalendar();
        mProgressDialog = SBProgressUtils.newInstanceSpinner(this,getResources().getString(R.string.dialog_please_wait),
                getResources().getString(R.string.dialog_data_is_loading), "", null);

        loadMealPlan(mCurrentDate);
    }

    @Override
    public void onSwitchDateFragmentCalendarChanged(Calendar calendar) {
        Calendar currentDateCalendar = new GregorianCalendar();
        // Compares against the current time in milliseconds, so any later timestamp, such as
        // tomorrow (which the fragment allows), makes the plan read-only, while earlier times,
        // including earlier today, keep it editable.
        mIsReadOnly = currentDateCalendar.getTimeInMillis() < calendar.getTimeInMillis();

        mCurrentDate = calendar;

        loadMealPlan(calendar);
    }

    @Override
    public void OnTaskFoodMealPlanFinished(THTTPResult result, SBFoodMealPlan[] sbFoodMealPlans) {
        mProgressDialog.dismiss();

        // A new adapter is built for each response, so the list shows the most recently completed
        // load.
        MealEatTimeAdapter mealEatTimeAdapter = new MealEatTimeAdapter(this, sbFoodMealPlans, mIsReadOnly);
        mEatTimeRecyclerView.setAdapter(mealEatTimeAdapter);
    }

    private void loadMealPlan(Calendar date) {
        // The task takes seconds, so milliseconds are divided by 1000 and the remainder dropped:
        // 1700000000999 ms becomes 1700000000.
        AsyncTaskLoadFoodMealPlan loadPlanAsyncTask = new AsyncTaskLoadFoodMealPlan(this, date.getTimeInMillis() / 1000);
        loadPlanAsyncTask.setOnTaskFinishedListener(this);
        mProgressDialog.show();
        loadPlanAsyncTask.doStartTask();
    }

    /**
     * Returns the date last passed to loadMealPlan by onCreate or a date switch, as the same
     * Calendar object the field holds.
     */
    public Calendar getmCurrentDate() {
        return mCurrentDate;
    }
}
