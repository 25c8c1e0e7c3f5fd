/*
 * Shows a week of tracker statistics for one of four measures (calories, sleep, distance, steps)
 * as a chart, a date caption, seven day-of-month labels and a summary panel. Switching measure or
 * week changes mCurrentChartTypeIndex or mEndDate and calls fetchChartData, which shows the
 * progress dialog and starts an asynchronous load. The finish callback sorts the returned days,
 * marks rises, keeps the seven newest, then redraws the caption, summary and chart. The activity
 * is also the chart's adapter and listener, serving items, goals, colours and unit from shared
 * state keyed by the current measure index. Selecting a chart item opens a summary dialog and dims
 * the other items until the dialog closes.
 */
package com.evrenor.evrenor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evrenor.evrenor.asynctask.AsyncTaskLoadTrackerStatistics;
import com.evrenor.evrenor.bases.SBBaseActivity;
import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.customViews.TrackerCaloriesSummaryView;
import com.evrenor.evrenor.customViews.TrackerChartView;
import com.evrenor.evrenor.customViews.TrackerDistanceSummaryView;
import com.evrenor.evrenor.customViews.TrackerSleepSummaryView;
import com.evrenor.evrenor.customViews.TrackerStepsSummaryView;
import com.evrenor.evrenor.fragments.DialogFragmentChartSummary;
import com.evrenor.evrenor.models.SBTrackerStatistics;
import com.evrenor.evrenor.models.SBTrackerStatisticsDate;
import com.evrenor.evrenor.models.THTTPResult;
import com.evrenor.evrenor.utils.SBDateUtils;
import com.evrenor.evrenor.utils.SBProgressUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;

public class TrackerActivity extends SBBaseActivity
        implements TrackerChartView.TrackerChartViewListener,
        TrackerChartView.TrackerChartViewAdapter,
        View.OnClickListener,
        DialogFragmentChartSummary.OnFragmentInteractionListener,
        AsyncTaskLoadTrackerStatistics.OnTaskTrackerStatisticsFinishedListener {

    /**
     * Passes the measure by its enum name so onCreate can turn it back with ChartType.valueOf.
     */
    public static void doRunActivity(Context context, ChartType chartType) {
        Intent intent = new Intent(context, TrackerActivity.class);
        intent.putExtra(EXTRA_PARAM_CHART_TYPE, chartType.name());
        context.startActivity(intent);
    }

    public static enum ChartType {
        CALORIES,
        SLEEP,
        DISTANCE,
        STEPS
    }

    private static final String EXTRA_PARAM_CHART_TYPE = "EXTRA_PARAM_CHART_TYPE";

    /**
     * Created once in onCreate and reused by every fetch: shown before each load and dismissed
     * when it finishes or the activity is destroyed.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Set in onDestroy so a load that finishes later is ignored instead of touching views that are
     * gone.
     */
    private boolean mDestroyed;

    private ImageButton mPrevParameterImageButton;
    private TextView mParameterTextView;
    private ImageButton mNextParameterImageButton;

    private TextView mDatesIntervalTextView;
    private ImageButton mPrevWeekImageButton;
    private ImageButton mNextWeekImageButton;

    private TextView mDay1TextView;
    private TextView mDay2TextView;
    private TextView mDay3TextView;
    private TextView mDay4TextView;
    private TextView mDay5TextView;
    private TextView mDay6TextView;
    private TextView mDay7TextView;

    private TrackerCaloriesSummaryView mCaloriesSummaryView;
    private TrackerSleepSummaryView mSleepSummaryView;
    private TrackerDistanceSummaryView mDistanceSummaryView;
    private TrackerStepsSummaryView mStepsSummaryView;

    private TrackerChartView mTrackerChartView;

    /**
     * Parallel to mChartTypesNames: the same index selects a measure and its label, so both arrays
     * must keep the same order.
     */
    private ChartType[] mChartTypes;
    private String[] mChartTypesNames;
    private int mCurrentChartTypeIndex;
    /**
     * End of the requested window. It starts as the current moment and the week buttons move it in
     * steps of seven days.
     */
    private Calendar mEndDate;

    /**
     * Null until the first successful load. After that it holds at most seven days, oldest first,
     * which the seven day labels and the chart rely on.
     */
    private ArrayList<SBTrackerStatisticsDate> mItems;
    /**
     * Null means nothing is selected, and every item is drawn as active.
     */
    private SBTrackerStatisticsDate mActiveItem;
    private double mGoalValue1;
    private double mGoalValue2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracker);

        // valueOf throws if the extra is missing or not a constant name. A value written by
        // doRunActivity always matches one of the four entries, so the loop below always finds its
        // index.
        ChartType initialChartType = ChartType.valueOf(getIntent().getStringExtra(EXTRA_PARAM_CHART_TYPE));

        mChartTypes = new ChartType[]{ChartType.CALORIES, ChartType.SLEEP, ChartType.DISTANCE, ChartType.STEPS};
        for (int i = 0; i < mChartTypes.length; ++i) {
            ChartType chartType = mChartTypes[i];
            if (chartType == initialChartType) {
                mCurrentChartTypeIndex = i;
                break;
            }
        }

        mChartTypesNames = new String[]{
                getString(R.string.activity_tracker_type_calories),
                getString(R.string.activity_tracker_type_sleep),
                getString(R.string.activity_tracker_type_distance),
                getString(R.string.activity_tracker_type_steps)
        };

        mEndDate = new GregorianCalendar();

        mDay1TextView = (TextView) findViewById(R.id.day1TextView);
        mDay2TextView = (TextView) findViewById(R.id.day2TextView);
        mDay3TextView = (TextView) findViewById(R.id.day3TextView);
        mDay4TextView = (TextView) findViewById(R.id.day4TextView);
        mDay5TextView = (TextView) findViewById(R.id.day5TextView);
        mDay6TextView = (TextView) findViewById(R.id.day6TextView);
        mDay7TextView = (TextView) findViewById(R.id.day7TextView);

        mPrevParameterImageButton = (ImageButton) findViewById(R.id.prevParameterImageButton);
        mPrevParameterImageButton.setOnClickListener(this);
        mParameterTextView = (TextView) findViewById(R.id.parameterTextView);
        mParameterTextView.setText(mChartTypesNames[mCurrentChartTypeIndex]);
        mNextParameterImageButton = (ImageButton) findViewById(R.id.nextParameterImageButton);
        mNextParameterImageButton.setOnClickListener(this);

        mDatesIntervalTextView = (TextView) findViewById(R.id.datesIntervalTextView);
        mPrevWeekImageButton = (ImageButton) findViewById(R.id.prevWeekImageButton);
        mPrevWeekImageButton.setOnClickListener(this);
        mNextWeekImageButton = (ImageButton) findViewById(R.id.nextWeekImageButton);
        mNextWeekImageButton.setOnClickListener(this);

        mCaloriesSummaryView = (TrackerCaloriesSummaryView) findViewById(R.id.caloriesSummaryView);
        mSleepSummaryView = (TrackerSleepSummaryView) findViewById(R.id.sleepSummaryView);
        mDistanceSummaryView = (TrackerDistanceSummaryView) findViewById(R.id.distanceSummaryView);
        mStepsSummaryView = (TrackerStepsSummaryView) findViewById(R.id.stepsSummaryView);

        mTrackerChartView = (TrackerChartView) findViewById(R.id.trackerChartView);
        mTrackerChartView.setListener(this);
        mTrackerChartView.setAdapter(this);

        mProgressDialog = SBProgressUtils.newInstanceSpinner(
                TrackerActivity.this,
                getResources().getString(R.string.dialog_please_wait),
                getResources().getString(R.string.dialog_data_is_loading),
                "",
                null);

        fetchChartData();
    }

    @Override
    protected void onDestroy() {
        mDestroyed = true;
        mProgressDialog.dismiss();
        super.onDestroy();
    }

    private void fetchChartData() {
        String chartTypeStr = "";
        ChartType chartType = mChartTypes[mCurrentChartTypeIndex];
        switch (chartType) {
            case CALORIES:
                chartTypeStr = "calories_sb";
                break;
            case SLEEP:
                chartTypeStr = "sleep";
                break;
            case DISTANCE:
                chartTypeStr = "distance";
                break;
            case STEPS:
                chartTypeStr = "steps";
                break;
        }

        // Integer division by 1000L drops the milliseconds before widening to double. The end
        // keeps the current time of day.
        double endDateTimeSecs = mEndDate.getTimeInMillis() / 1000L;
        // Rebuilding from year, month and day gives local midnight. For an end of 10 March 14:20
        // the start becomes 3 March 00:00, so the request spans parts of eight calendar dates.
        Calendar startCal = new GregorianCalendar(mEndDate.get(Calendar.YEAR), mEndDate.get(Calendar.MONTH), mEndDate.get(Calendar.DAY_OF_MONTH));
        startCal.add(Calendar.DATE, -7);
        double startDateTimeSecs = startCal.getTimeInMillis() / 1000L;

        AsyncTaskLoadTrackerStatistics statisticsAsyncTask = new AsyncTaskLoadTrackerStatistics(
                this,
                chartTypeStr,
                startDateTimeSecs,
                endDateTimeSecs);
        statisticsAsyncTask.setOnTaskFinishedListener(this);

        // Every fetch, including those from the measure and week buttons, shows the dialog.
        // OnTaskTrackerStatisticsFinished dismisses it.
        mProgressDialog.show();

        statisticsAsyncTask.doStartTask();
    }

    /**
     * Requires mItems to be non-null with at most seven entries, one per day label. Items are
     * oldest first, so the first gives the start date and the last the end date.
     */
    private void outputDatesInterval() {
        Calendar todayDate = new GregorianCalendar();
        Calendar startDate = null;
        Calendar endDate = null;
        boolean isThisWeek = false;
        boolean isPrevWeek = false;

        TextView[] daysTextViews = new TextView[]{
                mDay1TextView, mDay2TextView, mDay3TextView, mDay4TextView, mDay5TextView, mDay6TextView, mDay7TextView
        };

        for (int i = 0; i < mItems.size(); ++i) {
            SBTrackerStatisticsDate item = mItems.get(i);

            if (i == 0)
                startDate = item.getDateAsCalendar();
            if (i == mItems.size() - 1)
                endDate = item.getDateAsCalendar();

            if (SBDateUtils.isSameDates(item.getDateAsCalendar(), todayDate))
                isThisWeek = true;

            // The threshold is 1,209,600,000 ms. An item dated ten days before now sets
            // isPrevWeek, and so does any item dated after now, because the difference is then
            // negative.
            if (todayDate.getTimeInMillis() - item.getDateAsCalendar().getTimeInMillis() < 14l * 24l * 60l * 60l * 1000l) // 14 days
                isPrevWeek = true;

            // Index i is within the seven labels only because the load handler trims mItems to
            // seven entries.
            daysTextViews[i].setText(String.format("%d", item.getDateAsCalendar().get(Calendar.DAY_OF_MONTH)));
        }

        if (mItems.isEmpty()) {
            // No statistics for the window: clear the day labels and caption the requested week.
            for (TextView dayTextView : daysTextViews)
                dayTextView.setText("");
            endDate = mEndDate;
            startDate = (Calendar) mEndDate.clone();
            // Six days back gives a seven-date range ending on mEndDate, for example 4 to 10 March
            // for an end of 10 March.
            startDate.add(Calendar.DATE, -6);
            isThisWeek = SBDateUtils.isSameDates(mEndDate, todayDate);
        }

        // This week wins over previous week. Only when neither flag is set does the caption show
        // the explicit start and end dates.
        if (isThisWeek) {
            mDatesIntervalTextView.setText(getText(R.string.activity_tracker_this_week));
        } else if (isPrevWeek) {
            mDatesIntervalTextView.setText(getText(R.string.activity_tracker_previous_week));
        } else
            mDatesIntervalTextView.setText(String.format("%s - %s", SBDateUtils.calendarToDateStringWithDots(startDate), SBDateUtils.calendarToDateStringWithDots(endDate)));
    }

    private void outputChartSummary() {
        // Sums over at most seven items. They are truncated to int when passed to the summary
        // views, except sleep, which keeps its minutes.
        double value1Sum = 0.0f;
        double value2Sum = 0.0f;

        for (SBTrackerStatisticsDate item : mItems) {
            value1Sum += item.value1;
            value2Sum += item.value2;
        }

        ChartType chartType = mChartTypes[mCurrentChartTypeIndex];
        // Each case makes exactly one of the four summary views visible and hides the other three.
        switch (chartType) {
            case CALORIES:
                mCaloriesSummaryView.initWithData(false, false, (int) value1Sum, false, (int) value2Sum);
                mCaloriesSummaryView.setVisibility(View.VISIBLE);

                mSleepSummaryView.setVisibility(View.GONE);
                mDistanceSummaryView.setVisibility(View.GONE);
                mStepsSummaryView.setVisibility(View.GONE);
                break;

            case SLEEP:
                mSleepSummaryView.initWithData(false, false, value1Sum);
                mSleepSummaryView.setVisibility(View.VISIBLE);

                mCaloriesSummaryView.setVisibility(View.GONE);
                mDistanceSummaryView.setVisibility(View.GONE);
                mStepsSummaryView.setVisibility(View.GONE);
                break;

            case DISTANCE:
                mDistanceSummaryView.initWithData(false, true, (int) (value1Sum));
                mDistanceSummaryView.setVisibility(View.VISIBLE);

                mCaloriesSummaryView.setVisibility(View.GONE);
                mSleepSummaryView.setVisibility(View.GONE);
                mStepsSummaryView.setVisibility(View.GONE);
                break;

            case STEPS:
                mStepsSummaryView.initWithData(false, true, (int) (value1Sum));
                mStepsSummaryView.setVisibility(View.VISIBLE);

                mCaloriesSummaryView.setVisibility(View.GONE);
                mSleepSummaryView.setVisibility(View.GONE);
                mDistanceSummaryView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onStatisticsItemSelected(TrackerChartView view, SBTrackerStatisticsDate item) {
        // Remembered for isActiveItem. The refill below then draws every other item with the
        // inactive colours until onSummaryDialogClosed clears it.
        mActiveItem = item;

        ChartType chartType = mChartTypes[mCurrentChartTypeIndex];
        DialogFragmentChartSummary dialogFragment = DialogFragmentChartSummary.newInstance(this, item, chartType);
        dialogFragment.show(getFragmentManager(), "dialog");

        mTrackerChartView.fill();
    }

    @Override
    public double getGoal1() {
        return mGoalValue1;
    }

    @Override
    public double getGoal2() {
        return mGoalValue2;
    }

    /**
     * Reads mItems directly, so it relies on a successful load having set the list.
     */
    @Override
    public int getItemsCount() {
        return mItems.size();
    }

    @Override
    public SBTrackerStatisticsDate getItemAtIndex(int index) {
        return mItems.get(index);
    }

    @Override
    public boolean isActiveItem(SBTrackerStatisticsDate item) {
        // Compares by reference. It works because the chart is given the same objects stored in
        // mItems.
        return mActiveItem == null || item == mActiveItem;
    }

    @Override
    public boolean isSingleColumnChart() {
        ChartType chartType = mChartTypes[mCurrentChartTypeIndex];
        // Only calories uses both values, consumed and burned, each with its own active colour.
        // The other measures plot value1 alone.
        boolean result = (chartType != ChartType.CALORIES);
        return result;
    }

    @Override
    public int getActiveValue1Color() {
        int result = 0;

        ChartType chartType = mChartTypes[mCurrentChartTypeIndex];
        switch (chartType) {
            case CALORIES:
                result = getResources().getColor(R.color.tracker_chart_consume_calories);
                break;

            case SLEEP:
                result = getResources().getColor(R.color.tracker_chart_sleep);
                break;

            case DISTANCE:
                result = getResources().getColor(R.color.tracker_chart_distance);
                break;

            case STEPS:
                result = getResources().getColor(R.color.tracker_chart_steps);
                break;
        }

        return result;
    }

    @Override
    public int getActiveValue2Color() {
        // Stays 0 for every measure except calories, which has no second column otherwise.
        int result = 0;

        ChartType chartType = mChartTypes[mCurrentChartTypeIndex];
        switch (chartType) {
            case CALORIES:
                result = getResources().getColor(R.color.tracker_chart_burn_calories);
                break;
        }

        return result;
    }

    @Override
    public int getInactiveValue1Color() {
        return getResources().getColor(R.color.tracker_chart_inactive_value1);
    }

    @Override
    public int getInactiveValue2Color() {
        return getResources().getColor(R.color.tracker_chart_inactive_value2);
    }

    @Override
    public String getValueUnit() {
        String result = "";
        ChartType chartType = mChartTypes[mCurrentChartTypeIndex];
        switch (chartType) {
            case CALORIES:
                result = getString(R.string.activity_tracker_calories_calories);
                break;

            case SLEEP:
                result = getString(R.string.activity_tracker_sleep_hours);
                break;

            case DISTANCE:
                result = getString(R.string.activity_tracker_distance_meters);
                break;

            case STEPS:
                result = getString(R.string.activity_tracker_steps_steps);
                break;
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        if (v == mPrevParameterImageButton) {
            // Wraps around in both directions: previous from index 0 goes to 3, and next from 3
            // goes to 0.
            mCurrentChartTypeIndex = (mCurrentChartTypeIndex > 0 ? (mCurrentChartTypeIndex - 1) : (mChartTypes.length - 1));
            mParameterTextView.setText(mChartTypesNames[mCurrentChartTypeIndex]);
        } else if (v == mNextParameterImageButton) {
            mCurrentChartTypeIndex = (mCurrentChartTypeIndex < mChartTypes.length - 1 ? (mCurrentChartTypeIndex + 1) : 0);
            mParameterTextView.setText(mChartTypesNames[mCurrentChartTypeIndex]);
        } else if (v == mPrevWeekImageButton) {
            // When a previous load exists, the caption is refreshed at once from the old items.
            // The fetch at the end of onClick then loads the new window and redraws everything.
            mEndDate.add(Calendar.DATE, -7);
            if (mItems != null)
                outputDatesInterval();
        } else if (v == mNextWeekImageButton) {
            // Moving forward is refused once mEndDate falls on today's date, so the window never
            // passes today. The fetch below still runs.
            if (!SBDateUtils.isSameDates(mEndDate, new GregorianCalendar())) {
                mEndDate.add(Calendar.DATE, 7);
                if (mItems != null)
                    outputDatesInterval();
            }
        }

        // Runs for every handled click, including a measure change or a refused next-week press,
        // reloading the window for the current measure.
        fetchChartData();
    }

    @Override
    public void onSummaryDialogClosed() {
        mActiveItem = null;
        // Clearing the selection makes isActiveItem true for every item, so the refill restores
        // the active colours.
        mTrackerChartView.fill();
    }

    @Override
    public void OnTaskTrackerStatisticsFinished(THTTPResult result, SBTrackerStatistics[] sbTrackerStatistics) {
        // The flag is checked before the dialog or any view is touched.
        if (mDestroyed)
            return;

        mProgressDialog.dismiss();

        // On any other code the error is shown, and mItems, the goals and the views keep what the
        // last successful load left.
        if (result.code == THTTPResult.SUCCESS_CODE) {
            // Replaced only on HTTP 200. With no statistics the list stays empty and the views are
            // redrawn empty.
            mItems = new ArrayList<>();

            // Only the first statistics entry is used. When none arrives, the goals keep their
            // previous values and the views are redrawn from the empty list.
            if (sbTrackerStatistics != null && sbTrackerStatistics.length > 0) {
                SBTrackerStatistics statistics = sbTrackerStatistics[0];

                mGoalValue1 = statistics.goal1;
                mGoalValue2 = statistics.goal2;

                SBTrackerStatisticsDate[] dates = statistics.dates;
                // Sorts the returned array in place, ascending by date, so earlier array positions
                // are earlier days.
                Arrays.sort(dates, new Comparator<SBTrackerStatisticsDate>() {
                    @Override
                    public int compare(SBTrackerStatisticsDate lhs, SBTrackerStatisticsDate rhs) {
                        return lhs.getDateAsCalendar().compareTo(rhs.getDateAsCalendar());
                    }
                });

                // Walks from newest to oldest, so mItems is built newest first and the later trim
                // drops the oldest days.
                for (int i = dates.length - 1; i >= 0; --i) {
                    SBTrackerStatisticsDate date = dates[i];
                    boolean value1Compared = false;
                    boolean value2Compared = false;

                    // Finds, separately for value1 and value2, the nearest earlier day with a
                    // positive value, and marks a rise only when this day is strictly higher. For
                    // values Mon 0, Tue 300, Wed 0, Thu 500, Thu is compared with Tue and rises,
                    // Wed does not rise, and Tue has no earlier positive day. The flags are only
                    // ever set to true here.
                    for (int j = i - 1; j >= 0; --j) {
                        final SBTrackerStatisticsDate testDate = dates[j];

                        if (testDate.value1 > 0.0f && !value1Compared) {
                            if (date.value1 > testDate.value1)
                                date.isValue1Rise = true;
                            value1Compared = true;
                        }

                        if (testDate.value2 > 0.0f && !value2Compared) {
                            if (date.value2 > testDate.value2)
                                date.isValue2Rise = true;
                            value2Compared = true;
                        }

                        // Stops early once both comparisons are made. Otherwise it scans every
                        // earlier day.
                        if (value1Compared && value2Compared)
                            break;
                    }

                    mItems.add(date);
                }

                // keep only the 7 newest days
                for (int d = mItems.size() - 1; d >= 7; --d)
                    mItems.remove(d);

                // Turns the trimmed newest-first list into oldest first, which outputDatesInterval
                // and the chart index order expect.
                Collections.reverse(mItems);
            }

            // Caption first, then the summary, then the chart refill. All three read the new
            // mItems and, for the chart, the new goals.
            outputDatesInterval();
            outputChartSummary();

            mTrackerChartView.fill();
        } else
            SBNetWork.doShowDecodedErrorDescription(
                    result, TrackerActivity.this,
                    result.description);
    }
}
