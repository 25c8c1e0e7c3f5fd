/*
 * Lists one row per measurement type, with the values of the newest SBMeasurement, and hands
 * editing to MeasurementAddActivity, which reports back through onActivityResult. In normal mode
 * AsyncTaskLoadMeasurements fills mMeasurements for the editor, and after a save
 * AsyncTaskLoadMeasurement reloads the current values while mMeasurements is refreshed from
 * SBMeasurement.getMeasurement. First input mode skips the load, opens the editor on one seeded
 * measurement, posts the result with AsyncTaskLoadMeasurementPost and then goes on to the
 * dashboard. The single spinner is shown before each task starts and dismissed in that task's
 * callback.
 */
package com.evrenor.evrenor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrenor.evrenor.asynctask.AsyncTaskLoadMeasurement;
import com.evrenor.evrenor.asynctask.AsyncTaskLoadMeasurementPost;
import com.evrenor.evrenor.asynctask.AsyncTaskLoadMeasurements;
import com.evrenor.evrenor.bases.SBBaseActivity;
import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.SBMeasurement;
import com.evrenor.evrenor.models.SBUserAuth;
import com.evrenor.evrenor.models.THTTPResult;
import com.evrenor.evrenor.utils.SBDateUtils;
import com.evrenor.evrenor.utils.SBProgressUtils;

import java.util.Arrays;

/**
 * Body measurements: the latest value of each type, one row per type. A row opens
 * MeasurementAddActivity on the dated measurements, ending with today's entry, which is the only
 * editable one. In first input mode the first measurement is entered, posted and the dashboard
 * follows.
 */
public class MeasurementsActivity extends SBBaseActivity implements AdapterView.OnItemClickListener,
        AsyncTaskLoadMeasurements.OnTaskMeasurementsFinishedListener,
        AsyncTaskLoadMeasurement.OnTaskMeasurementFinishedListener,
        AsyncTaskLoadMeasurementPost.OnTaskMeasurementPostFinishedListener {
    //extra params
    private static final String ASK_NEW_EXTRA_PARAM = "ASK_NEW_EXTRA_PARAM";
    /**
     * The presence of this extra alone turns on first input mode, and its int value seeds the
     * weight.
     */
    private static final String FIRST_INPUT_WEIGHT_EXTRA_PARAM = "FIRST_INPUT_WEIGHT_EXTRA_PARAM";

    private ListView mListView;
    private TextView mDateTextView;
    private ProgressDialog mProgressDialog;
    /**
     * Starts as an empty array, not null, so doEditMeasurement works before any load; the last
     * element is the newest.
     */
    private SBMeasurement[] mMeasurements = new SBMeasurement[0];
    private boolean mIsFirstInput;
    /**
     * Cleared on first use so that a later reload does not open the editor again.
     */
    private boolean mAskNewMeasurement;

    public static void doRunActivity(Context context) {
        doRunActivity(context, false);
    }

    /**
     * @param askNewMeasurement true when a measurement is due: today's weight is asked for as soon
     *                          as the list is loaded.
     */
    public static void doRunActivity(Context context, boolean askNewMeasurement) {
        Intent intent = new Intent(context, MeasurementsActivity.class);
        intent.putExtra(ASK_NEW_EXTRA_PARAM, askNewMeasurement);
        // CLEAR_TOP with SINGLE_TOP brings back an instance already in the task instead of
        // stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * First measurement of an account that has none, seeded with defaultWeight.
     */
    public static void doRunActivityFirstInput(Context context, int defaultWeight) {
        Intent intent = new Intent(context, MeasurementsActivity.class);
        intent.putExtra(FIRST_INPUT_WEIGHT_EXTRA_PARAM, defaultWeight);
        // No flags are set here, unlike in doRunActivity.
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measurements);
        mListView = (ListView) findViewById(R.id.measurementsListView);
        mListView.setOnItemClickListener(this);
        mDateTextView = (TextView) findViewById(R.id.measurementsDateTextView);
        mProgressDialog = SBProgressUtils.newInstanceSpinner(this, getResources().getString(R.string.dialog_please_wait),
                getResources().getString(R.string.dialog_data_is_loading), "", null);

        mIsFirstInput = getIntent().hasExtra(FIRST_INPUT_WEIGHT_EXTRA_PARAM);
        mAskNewMeasurement = getIntent().getBooleanExtra(ASK_NEW_EXTRA_PARAM, false);
        // The rows are drawn empty first, so the list shows every type before any data arrives.
        outputMeasurement(null);

        if (mIsFirstInput) {
            SBMeasurement measurement = new SBMeasurement();
            // The extra is always present in this mode, so the LoginActivity default only serves
            // as getIntExtra's fallback.
            measurement.weight = getIntent().getIntExtra(FIRST_INPUT_WEIGHT_EXTRA_PARAM, LoginActivity.DEFUALT_WEIGHT);
            // The true argument is the first-input flag: the single seeded measurement sits at
            // index 0 and the weight type is chosen.
            MeasurementAddActivity.doRunActivity(this, true, new SBMeasurement[]{measurement}, 0, SBMeasurement.MeasurementType.WEIGHT);
        }
        else {
            doLoadMeasurements();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_measurements, menu);
        return true;
    }

    private void doLoadMeasurements() {
        AsyncTaskLoadMeasurements task = new AsyncTaskLoadMeasurements(this);
        task.setOnTaskFinishedListener(this);
        mProgressDialog.show();
        task.doStartTask();
    }

    @Override
    public void OnTaskMeasurementsFinished(THTTPResult result, SBMeasurement[] sbMeasurements) {
        mProgressDialog.dismiss();
        // An error is reported, but the code still goes on to use sbMeasurements.
        if (result.code != THTTPResult.SUCCESS_CODE)
            SBNetWork.doShowDecodedErrorDescription(result, this, result.description);

        // getMeasurement returns them in date order, the order MeasurementAddActivity steps through
        mMeasurements = sbMeasurements;
        // The newest measurement is the last element, and an empty array leaves the rows empty.
        outputMeasurement(mMeasurements.length > 0 ? mMeasurements[mMeasurements.length - 1] : null);

        // Asking for today's weight waits until the list has loaded so that the editor gets the
        // full history.
        if (mAskNewMeasurement) {
            mAskNewMeasurement = false;
            doEditMeasurement(SBMeasurement.MeasurementType.WEIGHT);
        }
    }

    //shows the values of the given (latest) measurement, one row per type
    private void outputMeasurement(SBMeasurement measurement) {
        SBUserAuth user = new SBUserAuth(this);
        String[] names = {getString(R.string.activity_measurement_neck), getString(R.string.activity_measurement_bicep),
                getString(R.string.activity_measurement_bust), getString(R.string.activity_measurement_waist),
                getString(R.string.activity_measurement_hip), getString(R.string.activity_measurement_weight)};
        // Row i pairs names[i] with types[i], so names must follow the enum's declaration order;
        // onItemClick relies on the same order to map a position back to a type.
        SBMeasurement.MeasurementType[] types = SBMeasurement.MeasurementType.values();
        String[] rows = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            // Weight uses the user's mass unit, and every other type uses the length unit.
            String unit = types[i] == SBMeasurement.MeasurementType.WEIGHT ? user.unit_mass : user.unit_length;
            // %.0f rounds to a whole number; for example, 72.6 with unit_mass "kg" shows as "73
            // kg".
            rows[i] = names[i] + ": " + (measurement == null ? getString(R.string.empty_string_value) :
                    String.format("%.0f %s", measurement.getValueOfType(types[i]), unit));
        }
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        // The date line is left empty when there is no measurement.
        mDateTextView.setText(measurement == null ? "" : getString(R.string.activity_measurements_last) + " "
                + SBDateUtils.calendarToDateStringWithMonthName(measurement.date));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes MeasurementType.values() directly, matching the row order built
        // in outputMeasurement.
        doEditMeasurement(SBMeasurement.MeasurementType.values()[position]);
    }

    //opens the measurements in date order on the last one, today's (added when missing)
    private void doEditMeasurement(SBMeasurement.MeasurementType type) {
        SBMeasurement[] measurements = mMeasurements;
        int last = measurements.length - 1;
        // A today entry is added only when there is no history or the newest entry is not dated
        // today; mMeasurements itself is left unchanged.
        if (last < 0 || !SBDateUtils.isTodayCalendar(measurements[last].date)) {
            SBMeasurement today = new SBMeasurement();
            // Seeded from the newest values so the editor starts from them; with no history, the
            // fields keep their defaults.
            if (last >= 0) {
                today.neck = measurements[last].neck;
                today.biceps = measurements[last].biceps;
                today.bust = measurements[last].bust;
                today.waist = measurements[last].waist;
                today.hips = measurements[last].hips;
                today.weight = measurements[last].weight;
            }
            // Example: three stored entries give last = 2, so ++last makes it 3 and the copy has 4
            // slots, with today's entry at index 3. With no entries, last goes from -1 to 0 and
            // the copy holds only today's entry.
            measurements = Arrays.copyOf(measurements, ++last + 1);
            measurements[last] = today;
        }
        // The editor opens on index last, which is today's entry, for the chosen type.
        MeasurementAddActivity.doRunActivity(this, measurements, last, type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored.
        if (requestCode != MeasurementAddActivity.REQUEST_CODE)
            return;

        if (mIsFirstInput) {
            if (resultCode == RESULT_OK) {
                // MeasurementAddActivity does not save a first input: it is posted here.
                SBMeasurement m = data.getParcelableExtra(MeasurementAddActivity.RESULT_MEASUREMENT_EXTRA_PARAM);
                // Each value is cast to int for the post, which drops any fraction (72.6 becomes
                // 72).
                AsyncTaskLoadMeasurementPost task = new AsyncTaskLoadMeasurementPost(this,
                        (int) m.biceps, (int) m.hips, (int) m.waist, (int) m.bust, (int) m.neck, (int) m.weight);
                task.setOnTaskFinishedListener(this);
                mProgressDialog.show();
                task.doStartTask();
            }
            else {
                // Leaving the first entry without RESULT_OK also closes this screen, which has no
                // list to show in this mode.
                finish();
            }
        }
        else if (resultCode == RESULT_OK) {
            // today's measurement was saved: reload the current one
            AsyncTaskLoadMeasurement task = new AsyncTaskLoadMeasurement(this);
            task.setOnTaskFinishedListener(this);
            mProgressDialog.show();
            task.doStartTask();
        }
    }

    @Override
    public void OnTaskMeasurementPostFinished(THTTPResult result, SBMeasurement sbMeasurement) {
        mProgressDialog.dismiss();
        // Only a successful post moves on to the dashboard and closes this screen; on failure the
        // screen stays open with the error shown.
        if (result.code == THTTPResult.SUCCESS_CODE) {
            DashboardActivity.doRunActivityAfterRegister(this);
            finish();
        }
        else {
            SBNetWork.doShowDecodedErrorDescription(result, this, result.description);
        }
    }

    @Override
    public void OnTaskMeasurementFinished(THTTPResult result, SBMeasurement sbMeasurement) {
        mProgressDialog.dismiss();
        if (result.code == THTTPResult.SUCCESS_CODE) {
            // mMeasurements is refreshed so the next edit includes the saved entry, and the rows
            // show the measurement this task returned.
            mMeasurements = SBMeasurement.getMeasurement(this);
            outputMeasurement(sbMeasurement);
        }
        else {
            SBNetWork.doShowDecodedErrorDescription(result, this, result.description);
        }
    }
}
