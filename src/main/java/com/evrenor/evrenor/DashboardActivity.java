/*
 * Runs a daily health dashboard with two calorie rings, four tracker values, water, food and sport
 * fragments, and a strip of seven day ovals centred on today. onCreate finds the views and fills
 * them at once from a locally built SBDashboard. onResume then fetches the dashboard over the
 * network, and that result goes through the same doLoadDashboard to refresh every widget. The
 * network load and the free-sport chain share one progress dialog field, and the callback that
 * ends a chain dismisses the dialog and nulls the field. Choosing a free sport loads its
 * exercises, adds a workout and reloads if needed, then opens the exercise editor.
 */
package com.evrenor.evrenor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.evrenor.evrenor.asynctask.AsyncTaskLoadDashboard;
import com.evrenor.evrenor.asynctask.AsyncTaskLoadSportAddWorkout;
import com.evrenor.evrenor.asynctask.AsyncTaskLoadSportExercise;
import com.evrenor.evrenor.bases.SBBaseActivity;
import com.evrenor.evrenor.bases.SBBasePreferences;
import com.evrenor.evrenor.customViews.SBCircleProgress;
import com.evrenor.evrenor.customViews.SBImageCaptionValue;
import com.evrenor.evrenor.customViews.SBOvalDashboard;
import com.evrenor.evrenor.fragments.SBFragmentLogFood;
import com.evrenor.evrenor.fragments.SBFragmentLogSport;
import com.evrenor.evrenor.fragments.SBFragmentLogWater;
import com.evrenor.evrenor.models.SBCalories;
import com.evrenor.evrenor.models.SBDashboard;
import com.evrenor.evrenor.models.SBSportExerciseHolder;
import com.evrenor.evrenor.models.SBWater;
import com.evrenor.evrenor.models.SBWaterFragment;
import com.evrenor.evrenor.models.THTTPResult;
import com.evrenor.evrenor.utils.SBCalendarEventUtils;
import com.evrenor.evrenor.utils.SBDateUtils;
import com.evrenor.evrenor.utils.SBProgressUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for the dashboard, add-workout and exercise tasks, for the food
 * and sport fragments, and for taps on the rings and trackers.
 */
public class DashboardActivity extends SBBaseActivity implements
        AsyncTaskLoadDashboard.OnTaskDashboardFinishedListener,
        SBFragmentLogFood.OnSBFragmentLogFoodListener,
        SBFragmentLogSport.OnSBFragmentLogSportListener,
        AsyncTaskLoadSportAddWorkout.OnTaskSportAddWorkoutFinishedListener,
        AsyncTaskLoadSportExercise.OnTaskSportExerciseFinishedListener,
        View.OnClickListener {

    /**
     * The In ring is filled from calorie entries whose is_fitness is false, the Burn ring from the
     * others, and tapping either one opens the calorie chart.
     */
    SBCircleProgress mSBCircleProgressIn;
    SBCircleProgress mSBCircleProgressBurn;

    /**
     * Steps, distance and sleep open their own tracker charts when tapped; the heart-rate view
     * gets no click listener and is filled from the tracker's weight_to_go key.
     */
    SBImageCaptionValue mSBImageCaptionValueSteps;
    SBImageCaptionValue mSBImageCaptionValueDistance;
    SBImageCaptionValue mSBImageCaptionValueHeartRate;
    SBImageCaptionValue mSBImageCaptionValueSleepingTime;

    /**
     * These are found by id in the layout, so the layout must declare all three fragments or the
     * listener setup below fails.
     */
    SBFragmentLogFood mSbFragmentLogFood;
    SBFragmentLogWater mSBSbFragmentLogWater;
    SBFragmentLogSport mSBFragmentLogSport;

    /**
     * A null value means no dialog is showing; the code that ends a load dismisses it and sets it
     * back to null, so the next load can create a new one.
     */
    ProgressDialog mProgressDialog;
    /**
     * Oval dashboards for the days of the week
     */
    SBOvalDashboard mSBOvalDashboard1;
    /**
     * In order these show the days from three days before today to three days after, with the
     * fourth one being today.
     */
    SBOvalDashboard mSBOvalDashboard2;
    SBOvalDashboard mSBOvalDashboard3;
    SBOvalDashboard mSBOvalDashboard4;
    SBOvalDashboard mSBOvalDashboard5;
    SBOvalDashboard mSBOvalDashboard6;
    SBOvalDashboard mSBOvalDashboard7;

    /**
     * Pairs an oval with the date it shows so that doLoadDashboard can work out each oval's
     * weekday when marking training days.
     */
    private class StoreOvalValues {
        public SBOvalDashboard ovalDashboard;
        public Calendar ovalCalendar;
    }

    /**
     * Filled in oval order 1 to 7 by doInitWidgetVariables and never changed afterwards.
     */
    ArrayList<StoreOvalValues> mArrayOvalValues;

    /**
     * NEW_TASK with CLEAR_TASK ends the current task, so the dashboard becomes the only activity
     * and Back does not return to registration.
     */
    public static void doRunActivityAfterRegister(Context context) {
        Intent intent = new Intent(context, DashboardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses a running dashboard and finishes the activities above it
     * instead of stacking a second copy.
     */
    public static void doRunActivity(Context context) {
        Intent intent = new Intent(context, DashboardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        // Besides finding the views, this also renders the local dashboard, so it must run after
        // setContentView.
        doInitWidgetVariables();

        doEnableSwipeDrawer();

        // The stored preference defaults to false, so on a first launch the help screen opens on
        // top of the dashboard.
        boolean needToDisplayHelp = !SBBasePreferences.getUserWatchedHelp(this, false);
        if (needToDisplayHelp == true) {
            HelpActivity.doRunActivity(this);
        }

    }

    private void doInitWidgetVariables() {
        mSBCircleProgressIn = (SBCircleProgress) findViewById(R.id.SBCircleProgressIn);
        mSBCircleProgressIn.doSetTopTextBold(false);
        mSBCircleProgressIn.doSetTopText(R.string.activity_dashboard_cal_in);
        mSBCircleProgressIn.doSetBottomTextColor(getResources().getColor(android.R.color.black));
        mSBCircleProgressIn.doSetBottomTextBold(true);
        mSBCircleProgressIn.doSetBottomText("0");
        mSBCircleProgressIn.doSetImageResourse(R.drawable.calories_in);
        mSBCircleProgressIn.doSetProgress(0.0f);
        mSBCircleProgressIn.doSetUseShadow(false);

        mSBCircleProgressIn.doSetProgressColorFromResource(R.color.colorActivityDashboardCircleIn);
        mSBCircleProgressIn.setOnClickListener(this);

        mSBCircleProgressBurn = (SBCircleProgress) findViewById(R.id.SBCircleProgressBurn);
        mSBCircleProgressBurn.doSetTopTextBold(false);
        mSBCircleProgressBurn.doSetTopText(R.string.activity_dashboard_cal_burn);

        mSBCircleProgressBurn.doSetTopTextColor(
                getResources().getColor(R.color.colorFragmentLogWaterTextColorTotal));

        mSBCircleProgressBurn.doSetBottomTextColor(getResources().getColor(android.R.color.black));
        mSBCircleProgressBurn.doSetBottomTextBold(true);
        mSBCircleProgressBurn.doSetBottomText("0");
        mSBCircleProgressBurn.doSetImageResourse(R.drawable.calories_burn);
        mSBCircleProgressBurn.doSetProgress(0.0f);
        mSBCircleProgressBurn.doSetUseShadow(false);

        mSBCircleProgressBurn.doSetProgressColorFromResource(R.color.colorActivityDashboardCircleBurn);
        mSBCircleProgressBurn.setOnClickListener(this);

        /**
         * Trackers
         */
        mSBImageCaptionValueSteps = (SBImageCaptionValue) findViewById(R.id.SBImageCaptionValueSteps);
        mSBImageCaptionValueSteps.setImageResource(R.drawable.steps);
        mSBImageCaptionValueSteps.setCaption(getResources().getString(R.string.activity_dashboard_steps));
        mSBImageCaptionValueSteps.setOnClickListener(this);

        mSBImageCaptionValueDistance = (SBImageCaptionValue) findViewById(R.id.SBImageCaptionValueDistance);
        mSBImageCaptionValueDistance.setImageResource(R.drawable.distanse);
        mSBImageCaptionValueDistance.setCaption(getResources().getString(R.string.activity_dashboard_distance));
        mSBImageCaptionValueDistance.setOnClickListener(this);

        mSBImageCaptionValueHeartRate = (SBImageCaptionValue) findViewById(R.id.SBImageCaptionValueHeartRate);
        mSBImageCaptionValueHeartRate.setImageResource(R.drawable.hear_rate);
        mSBImageCaptionValueHeartRate.setCaption(getResources().getString(R.string.activity_dashboard_hear_rate));

        mSBImageCaptionValueSleepingTime = (SBImageCaptionValue) findViewById(R.id.SBImageCaptionValueSleepingTime);
        mSBImageCaptionValueSleepingTime.setImageResource(R.drawable.sleeping);
        mSBImageCaptionValueSleepingTime.setCaption(getResources().getString(R.string.activity_dashboard_sleeping_time));
        mSBImageCaptionValueSleepingTime.setOnClickListener(this);

        /**
         * Water
         */
        mSBSbFragmentLogWater = (SBFragmentLogWater) getSupportFragmentManager().
                findFragmentById(R.id.fragmentWater);

        /**
         * Food
         */
        mSbFragmentLogFood = (SBFragmentLogFood) getSupportFragmentManager().findFragmentById(R.id.fragmentFood);
        mSbFragmentLogFood.setOnSBImageViewListener(this);

        /**
         * Sport
         */
        mSBFragmentLogSport = (SBFragmentLogSport) getSupportFragmentManager().findFragmentById(R.id.fragmentSport);
        mSBFragmentLogSport.setOnSBFragmentLogSportListener(this);

        /**
         * Set days of week
         *
         */
        Calendar cal = SBDateUtils.getTodayCalendar();
        // Start three days back so that today lands on the fourth oval.
        cal.add(Calendar.DATE, -3);

        mSBOvalDashboard1 = (SBOvalDashboard) findViewById(R.id.SBOvalDashboard1);
        mSBOvalDashboard2 = (SBOvalDashboard) findViewById(R.id.SBOvalDashboard2);
        mSBOvalDashboard3 = (SBOvalDashboard) findViewById(R.id.SBOvalDashboard3);
        mSBOvalDashboard4 = (SBOvalDashboard) findViewById(R.id.SBOvalDashboard4);
        mSBOvalDashboard5 = (SBOvalDashboard) findViewById(R.id.SBOvalDashboard5);
        mSBOvalDashboard6 = (SBOvalDashboard) findViewById(R.id.SBOvalDashboard6);
        mSBOvalDashboard7 = (SBOvalDashboard) findViewById(R.id.SBOvalDashboard7);

        mArrayOvalValues = new ArrayList<StoreOvalValues>();

        // Each step sets the day-of-month text, stores a snapshot of the date and then moves one
        // day forward. If today is the 10th, the ovals read 7 to 13; Calendar.add rolls months
        // over, so on the 2nd after a 31-day month they read 30, 31, 1, 2, 3, 4, 5.
        setOvalDay(cal, mSBOvalDashboard1);
        addOvalToArray(mSBOvalDashboard1, cal);
        cal.add(Calendar.DATE, 1);

        setOvalDay(cal, mSBOvalDashboard2);
        addOvalToArray(mSBOvalDashboard2, cal);
        cal.add(Calendar.DATE, 1);

        setOvalDay(cal, mSBOvalDashboard3);
        addOvalToArray(mSBOvalDashboard3, cal);
        cal.add(Calendar.DATE, 1);

        setOvalDay(cal, mSBOvalDashboard4);
        // Today's oval starts out selected.
        mSBOvalDashboard4.select();
        addOvalToArray(mSBOvalDashboard4, cal);
        cal.add(Calendar.DATE, 1);

        setOvalDay(cal, mSBOvalDashboard5);
        addOvalToArray(mSBOvalDashboard5, cal);
        cal.add(Calendar.DATE, 1);

        setOvalDay(cal, mSBOvalDashboard6);
        addOvalToArray(mSBOvalDashboard6, cal);
        cal.add(Calendar.DATE, 1);

        setOvalDay(cal, mSBOvalDashboard7);
        addOvalToArray(mSBOvalDashboard7, cal);

        // Shows locally stored data straight away; onResume replaces it with the network result
        // shortly after.
        SBDashboard localDashboard = new SBDashboard(this, getCurrentTimeInDouble());
        doLoadDashboard(localDashboard);

        // The number of calendar events is only written to the debug log.
        int count = SBCalendarEventUtils.getCalendarEvents(this).size();
        Log.d("awdawd", Integer.toString(count));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first one right after onCreate, so returning from
        // another screen refreshes the data.
        doLoadDashboardFromNet();

    }

    private void addOvalToArray(SBOvalDashboard Oval, Calendar day) {
        StoreOvalValues storeValue = new StoreOvalValues();
        // A new Calendar is built from the millisecond value instead of keeping day itself,
        // because the caller keeps advancing day after this call; a shared reference would leave
        // all seven entries on the last date.
        storeValue.ovalCalendar = SBDateUtils.getCalendarByMiliseconds(day.getTimeInMillis());
        storeValue.ovalDashboard = Oval;

        mArrayOvalValues.add(storeValue);
    }

    private void setOvalDay(Calendar cal, SBOvalDashboard oval) {
        // Only the day of the month is shown, so the month and year are not visible on the oval.
        int day = cal.get(
                Calendar.DAY_OF_MONTH);
        oval.doSetOvalText(Integer.toString(day));
    }

    private void doLoadDashboardFromNet() {
        // The task is created before the dialog so that the dialog's cancel button can cancel this
        // load.
        final AsyncTaskLoadDashboard task = new AsyncTaskLoadDashboard(this, getCurrentTimeInDouble());
        // If a dialog is already showing, it is left open, and whichever callback finishes first
        // dismisses it.
        if (mProgressDialog == null) {
            mProgressDialog = SBProgressUtils.newInstanceSpinner(this,
                    getResources().getString(R.string.dialog_please_wait),
                    getResources().getString(R.string.dialog_data_is_loading),
                    getResources().getString(R.string.dialog_cancel_button),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            task.doCancelTask();
                        }
                    }
            );
            mProgressDialog.show();
        }

        // The result arrives in OnTaskDashboardFinished, which renders it and closes the dialog.
        task.setOnTaskFinishedListener(this);
        task.doStartTask();
    }

    private void doLoadWater(SBWater water) {
        /**
         * Set water
         */
        mSBSbFragmentLogWater.doInitValues(water);
    }

    private void doLoadFood(SBDashboard das) {
        /**
         * Set food
         */
        mSbFragmentLogFood.doInitValues(das);
    }

    /**
     * The ring's maximum is the planned value, and a negative plan falls back to 4000; a plan of 0
     * is kept as 0. Example: planned 2000 and value 1500.7 give max 2000, text "1500" and progress
     * 1500.7; a value of -5 gives text "0" and progress 0.
     */
    private void doInitCircleView(SBCircleProgress view, SBCalories cal) {
        float max = (float) cal.planned;
        if (max < 0.0f) {
            max = 4000.0f;
        }
        /**
         * Planned value
         */
        view.doSetMax(max);

        int cal_val = (int) cal.value;
        if (cal_val < 0) {
            cal_val = 0;
        }
        view.doSetBottomText(Integer.toString(cal_val));

        // Progress uses the raw float value, while the text uses the value cut down to an int.
        if (cal.value > 0) {
            /**
             * fact value
             */
            view.doSetProgress((float)cal.value, true);
        } else {
            view.doSetProgress(0.0f, true);
        }
    }

    /**
     * Shared renderer for the local dashboard, the network result and the dashboard returned after
     * food is added; each widget section reads its own field.
     */
    private void doLoadDashboard(SBDashboard dashboard) {
        /**
         * Load water
         */
        SBWater water = dashboard.water;
        // When the dashboard has no water, the first stored water entry for the current time is
        // used, with its amount cut to an int; with no entries, an SBWater is built from context
        // and time.
        if (water == null) {
            SBWaterFragment[] fragments =
                    SBWaterFragment.getWaterFragment( this, getCurrentTimeInDouble() );

            if (fragments.length == 0) {
                water = new SBWater(this, getCurrentTimeInDouble());
            } else {
                water = new SBWater();
                water.value = (int) fragments[0].amount;
                water.dashboard_date = getCurrentTimeInDouble();
            }
        }
        doLoadWater(water);
        /**
         * Load food
         */
        doLoadFood(dashboard);

        /**
         * Set calories
         */
        if (dashboard.calories != null &&
                dashboard.calories.length > 0) {
            // Entries are applied in array order, so if two entries are of the same kind, the
            // later one decides what the ring shows.
            for (int i = 0; i < dashboard.calories.length; i++) {
                if (dashboard.calories[i].is_fitness == false) {
                    //CAL IN
                    doInitCircleView(mSBCircleProgressIn, dashboard.calories[i]);
                } else {
                    //CAL OUT
                    doInitCircleView(mSBCircleProgressBurn, dashboard.calories[i]);
                }
            }
        }

        /**
         * Init ovals images
         */

        if (dashboard.training_days != null && dashboard.training_days.length > 0) {
            // The day numbers of training days are gathered, and each oval shows its bottom image
            // when its date's SBDateUtils.getDayIndex is in that list; with null or empty
            // training_days the ovals keep whatever they showed before.
            ArrayList<Integer> arrayListOfWorkingDays = new ArrayList<Integer>();
            for (int i = 0; i < dashboard.training_days.length; i++) {
                arrayListOfWorkingDays.add(Integer.valueOf(dashboard.training_days[i].day_num));
            }
            for (int i = 0; i < mArrayOvalValues.size(); i++) {

                int v =SBDateUtils.getDayIndex(mArrayOvalValues.get(i).ovalCalendar);

                // contains compares boxed Integers with equals, so the match is by value.
                if (arrayListOfWorkingDays.contains(v)== true) {
                    mArrayOvalValues.get(i).ovalDashboard.showBottomImage(true);
                } else {
                    mArrayOvalValues.get(i).ovalDashboard.showBottomImage(false);
                }
            }
        }

        /**
         * set Workout
         */
        mSBFragmentLogSport.doLoadDashboardData( dashboard );

        /**
         * set trackers
         */
        doClearTrackerstextViews();

        // The trackers were cleared just above, so a null or empty tracker string leaves
        // placeholders. A missing key makes getString throw, which leaves that field and the ones
        // after it (order steps, distance, sleep, heart rate) on the placeholder while earlier
        // fields keep their new values.
        if (dashboard.tracker != null && dashboard.tracker.length() > 0) {
            try {
                JSONObject reader = new JSONObject(dashboard.tracker);

                mSBImageCaptionValueSteps.setValue(
                        getRoundedStringValue(reader.getString("steps"))
                );

                mSBImageCaptionValueDistance.setValue(
                        getRoundedStringValue(reader.getString("distance"))
                );

                mSBImageCaptionValueSleepingTime.setValue(
                        getRoundedStringValue(
                                        reader.getString("sleep")
                        )
                );

                mSBImageCaptionValueHeartRate.setValue(
                        getRoundedStringValue(
                                        reader.getString("weight_to_go")
                        )
                );


            } catch (JSONException e) {
                // Parse errors are only printed; the dashboard stays shown with whatever tracker
                // values were set.
                e.printStackTrace();
            }

        }
    }

    private void doClearTrackerstextViews() {
        // The placeholder text comes from resources so it can differ by language.
        String empty = getResources().getString(R.string.empty_string_value);
        mSBImageCaptionValueSteps.setValue(empty);
        mSBImageCaptionValueDistance.setValue(empty);
        mSBImageCaptionValueSleepingTime.setValue(empty);
        mSBImageCaptionValueHeartRate.setValue(empty);
    }

    /**
     * Parses the text as a double, formats it with one decimal in the default locale, removes a
     * trailing zero decimal and turns a comma separator into a dot. Example: "1234.56" gives
     * "1234.6", "7.04" gives "7.0" and then "7", and under a comma locale "2.5" gives "2,5" and
     * then "2.5". Text that does not parse, null included, is returned unchanged.
     */
    private String getRoundedStringValue(String strValue){
        double val;
        try{
            val = Double.parseDouble(strValue);

            strValue = String.format("%.1f", val)
                    .replace(".00", "")
                    .replace(".0","")
                    .replace(",00", "")
                    .replace(",0","")
                    .replace(",", ".");

        } catch (Exception ex){}

        return strValue;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Every menu item is handled by the base activity.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void doOpenDotMenu() {
        super.doOpenDotMenu();
    }

    @Override
    public void doCloseDotMenu() {
        super.doCloseDotMenu();
    }

    @Override
    public void OnTaskDashboardFinished(THTTPResult result, SBDashboard sbDashboard) {
        doLoadDashboard(sbDashboard);

        if (result.code == THTTPResult.SUCCESS_CODE) {
            // next_measurement_timestamp is compared in whole seconds, since the current
            // millisecond time is divided by 1000 with integer division.
            if (sbDashboard.next_measurement_timestamp < System.currentTimeMillis()/1000) {
                MeasurementsActivity.doRunActivity(this, true);
            }
        }

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onSBFragmentLogFoodFoodAdded(SBDashboard sbDashboard) {
        doLoadDashboard(sbDashboard);
    }

    @Override
    public void OnStartSportActivity() {
    }

    @Override
    public void OnAddSportActivity() {
    }

    /**
     * Loads the exercises for now, given in seconds. If one has this activity id, the editor
     * opens directly. Otherwise a workout is added and the exercises are reloaded before the
     * editor opens. The same progress dialog stays open through the whole chain.
     */
    @Override
    public void OnFreeSportActivity(final int finalActivityId) {
        // The dialog's cancel button is bound to this first load only, not to the add or reload
        // tasks that may follow in the chain.
        final AsyncTaskLoadSportExercise task = new AsyncTaskLoadSportExercise(this, getCurrentTimeInDouble(), -1, finalActivityId, -1);

        if (mProgressDialog == null) {
            mProgressDialog = SBProgressUtils.newInstanceSpinner(this,
                    getResources().getString(R.string.dialog_please_wait),
                    getResources().getString(R.string.dialog_data_is_loading),
                    getResources().getString(R.string.dialog_cancel_button),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            task.doCancelTask();
                        }
                    }
            );
            mProgressDialog.show();
        }

        // A separate listener is used here, so only this first load runs the find-or-add check;
        // the reload after an add reports to this activity and goes straight to the editor.
        task.setOnTaskFinishedListener(new AsyncTaskLoadSportExercise.OnTaskSportExerciseFinishedListener() {
            @Override
            public void OnTaskSportExerciseFinished(THTTPResult result, SBSportExerciseHolder[] sbSportExerciseHolder, int exersizeid, int position) {
                // Linear search for a holder whose exercise_id equals the chosen activity id; an
                // empty array counts as not found and leads to the add path.
                boolean finded = false;
                for (int i = 0; i < sbSportExerciseHolder.length; i++){
                    if (sbSportExerciseHolder[i].exercise_id == finalActivityId){
                        finded = true;
                        break;
                    }
                }
                /**
                 * Current workout exists, do run edit action activity
                 */
                if (finded == true) {
                    doStartActivityEditActivity(result, sbSportExerciseHolder, exersizeid);
                }
                /**
                 * do add workout than run edit action activity
                 */
                else {
                    // The add task reports to OnTaskSportAddWorkoutFinished, and the progress
                    // dialog stays open in the meantime.
                    AsyncTaskLoadSportAddWorkout task = new AsyncTaskLoadSportAddWorkout(DashboardActivity.this,
                            getCurrentTimeInDouble(), -1, finalActivityId, null, -1);

                    task.setOnTaskFinishedListener(DashboardActivity.this);
                    task.doStartTask();
                }
            }
        });
        task.doStartTask();
    }

    @Override
    public void OnTaskSportAddWorkoutFinished(THTTPResult result, int exerciseid, int position) {
            // On success, exercises are reloaded for the exercise id the add returned; on failure,
            // the chain stops here and only the dialog is closed.
            if (result.code == THTTPResult.SUCCESS_CODE) {

                 AsyncTaskLoadSportExercise task = new AsyncTaskLoadSportExercise(this,
                         getCurrentTimeInDouble(), -1, exerciseid, -1);

                 task.setOnTaskFinishedListener(this);
                 task.doStartTask();

        } else {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
        }
    }

    @Override
    public void OnTaskSportExerciseFinished(THTTPResult result, SBSportExerciseHolder[] sbSportExerciseHolder, int exersizeid, int position) {
        // In this class, only the reload started after a successful add sends its result here, so
        // no find-or-add check is needed.
        doStartActivityEditActivity(result, sbSportExerciseHolder, exersizeid);
    }

    private void doStartActivityEditActivity(THTTPResult result, SBSportExerciseHolder[] sbSportExerciseHolder, int exersizeid){
        // The editor opens only when the request succeeded and the first holder has at least one
        // exercise; it gets the current time in seconds as a double and the exercise id twice.
        if (result.code == THTTPResult.SUCCESS_CODE && sbSportExerciseHolder != null && sbSportExerciseHolder.length > 0){
            if (sbSportExerciseHolder[0].exercises != null && sbSportExerciseHolder[0].exercises.length > 0) {
                SportExerciseActionActivity.doRunActivity(
                        this, System.currentTimeMillis()/1000.0, -1, exersizeid, exersizeid
                );
            }
        }
        // The dialog is closed in every case, because this is the last step of both sport chains.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Both calorie rings open the same calorie chart; the heart-rate view has no listener and
        // never reaches this method.
        if (v == mSBCircleProgressIn || v == mSBCircleProgressBurn){
            TrackerActivity
                    .doRunActivity(this,
                            TrackerActivity.ChartType.CALORIES);
        } else if (v == mSBImageCaptionValueSteps){
            TrackerActivity
                    .doRunActivity(this,
                            TrackerActivity.ChartType.STEPS);
        } else if (v == mSBImageCaptionValueDistance) {
            TrackerActivity
                    .doRunActivity(this,
                            TrackerActivity.ChartType.DISTANCE);
        } else if (v == mSBImageCaptionValueSleepingTime){
            TrackerActivity
                    .doRunActivity(this,
                            TrackerActivity.ChartType.SLEEP);
        }
    }
}
