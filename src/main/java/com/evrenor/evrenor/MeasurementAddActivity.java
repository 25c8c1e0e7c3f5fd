/*
 * Lets the user view and adjust one body measurement (neck, biceps, bust, waist, hips or weight)
 * across a series of dated measurements with a ruler widget, then hands the edited measurement
 * back to the caller. A caller starts it through doRunActivity with the array, the selected index
 * and the type. onCreate reads these extras, raises the stored value to the type's minimum, sizes
 * the ruler to the type's limits and shows the selected entry. Ruler scrolling writes the new
 * value straight into the mMeasurements element at mMeasurementIndex, and the date fragment moves
 * that index. Saving either returns at once on a first input or runs a PUT task whose callback
 * sets RESULT_OK on HTTP 200 and finishes after a dialog.
 */
package com.evrenor.evrenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evrenor.evrenor.asynctask.AsyncTaskLoadMeasurementPost;
import com.evrenor.evrenor.asynctask.AsyncTaskLoadMeasurementPut;
import com.evrenor.evrenor.bases.SBBaseActivity;
import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.customViews.SBRulerView;
import com.evrenor.evrenor.fragments.SwitchDateFragment;
import com.evrenor.evrenor.models.SBMeasurement;
import com.evrenor.evrenor.models.SBUserAuth;
import com.evrenor.evrenor.models.THTTPResult;
import com.evrenor.evrenor.utils.SBDateUtils;
import com.evrenor.evrenor.utils.SBProgressUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Acts as the listener for the date fragment, the save button and both save tasks, so every
 * callback lands on this instance and shares its fields.
 */
public class MeasurementAddActivity extends SBBaseActivity implements SwitchDateFragment.OnSwitchDateFragmentInteractionListener, View.OnClickListener,
        AsyncTaskLoadMeasurementPut.OnTaskMeasurementPutFinishedListener, AsyncTaskLoadMeasurementPost.OnTaskMeasurementPostFinishedListener {
    //extra params
    private static final String MEASUREMENTS_EXTRA_PARAM = "MEASUREMENTS_EXTRA_PARAM";
    /**
     * Intent extra keys read back in onCreate; callers fill them through doRunActivity rather than
     * building the intent themselves.
     */
    private static final String MEASUREMENT_INDEX_EXTRA_PARAM = "MEASUREMENT_INDEX_EXTRA_PARAM";
    private static final String MEASUREMENT_TYPE_EXTRA_PARAM = "MEASUREMENT_TYPE_EXTRA_PARAM";
    /**
     * Public, unlike the other request keys, so code outside this class can refer to the
     * first-input flag by the same key.
     */
    public static final String FIRST_INPUT_EXTRA_PARAM = "FIRST_INPUT_EXTRA_PARAM";

    //result params
    public static final String RESULT_MEASUREMENT_EXTRA_PARAM = "RESULT_MEASUREMENT_EXTRA_PARAM";

    //limits
    public static final int NECK_SIZE_MIN = 20;
    /**
     * Ruler bounds per type, in the unit shown from user.unit_length or user.unit_mass. onCreate
     * raises a stored value below the minimum to that minimum (a neck of 12 becomes 20); values
     * above the maximum are left as they are.
     */
    public static final int BICEP_SIZE_MIN = 10;
    public static final int BUST_SIZE_MIN = 50;
    public static final int WAIST_SIZE_MIN = 30;
    public static final int HIPS_SIZE_MIN = 50;
    public static final int NECK_SIZE_MAX = 80;
    public static final int BICEP_SIZE_MAX = 80;
    public static final int BUST_SIZE_MAX = 170;
    public static final int WAIST_SIZE_MAX = 200;
    public static final int HIPS_SIZE_MAX = 200;
    public static final int WEIGHT_MIN = 20;
    public static final int WEIGHT_MAX = 200;

    //fields
    private boolean mIsFirstInput = false; //true, if this is user's first measurement
    /**
     * Working copy of the caller's measurements; ruler callbacks edit its elements in place, and
     * the element at mMeasurementIndex is what gets saved and returned.
     */
    private SBMeasurement[] mMeasurements;
    /**
     * Position in mMeasurements of the entry shown; changed by the date fragment callback and read
     * by the ruler callback, save and result code.
     */
    private int mMeasurementIndex;
    private SBMeasurement.MeasurementType mMeasurementType;
    private TextView mMeasurementUnitTextView, mMeasurementDescTextView, mMeasurementValueTextView, mHintTextView;
    private SBRulerView mRulerView;
    private SwitchDateFragment mSwitchDateFragment;
    private String mMeasurementName;
    private ProgressDialog mProgressDialog;
    private Button mSaveButton;

    /**
     * Passed to startActivityForResult so the caller can match this activity's result in
     * onActivityResult.
     */
    public static final int REQUEST_CODE = 3;

    /**
     * Runs this activity.
     * @param activity Caller activity.
     * @param measurements Array of measurements.
     * @param measurementIndex Index of currently selected measurement
     * @param measurementType Type of measurement to update
     */
    public static void doRunActivity(Activity activity, SBMeasurement[] measurements, int measurementIndex,
                                            SBMeasurement.MeasurementType measurementType) {
        // Defaults isFirstInput to false, so saving goes through the server.
        doRunActivity(activity, false, measurements, measurementIndex, measurementType);
    }

    /**
     * Runs this activity.
     * @param activity Caller activity.
     * @param isFirstInput If this is first user input.
     * @param measurements Array of measurements.
     * @param measurementIndex Index of currently selected measurement
     * @param measurementType Type of measurement to update
     */
    public static void doRunActivity(Activity activity, boolean isFirstInput, SBMeasurement[] measurements, int measurementIndex,
                                           SBMeasurement.MeasurementType measurementType) {
        Intent intent = new Intent(activity, MeasurementAddActivity.class);
        // Stored as a Parcelable array, which is why onCreate has to retype it when reading it
        // back.
        intent.putExtra(MEASUREMENTS_EXTRA_PARAM, measurements);
        intent.putExtra(MEASUREMENT_INDEX_EXTRA_PARAM, measurementIndex);
        // The enum travels as a Serializable and is cast back to MeasurementType in onCreate.
        intent.putExtra(MEASUREMENT_TYPE_EXTRA_PARAM, measurementType);
        intent.putExtra(FIRST_INPUT_EXTRA_PARAM, isFirstInput);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measurement_add);

        //set default result
        setResult(RESULT_CANCELED);

        //get if this is user's first measurement
        mIsFirstInput = getIntent().getBooleanExtra(FIRST_INPUT_EXTRA_PARAM, false);

        //get the logged in user
        SBUserAuth user = new SBUserAuth(this);

        //get the measurements array
        Parcelable[] parcelables = getIntent().getParcelableArrayExtra(MEASUREMENTS_EXTRA_PARAM);
        // An intent returns Parcelable[], not SBMeasurement[], so a plain cast would throw
        // ClassCastException; Arrays.copyOf with the target class builds a correctly typed array
        // holding the same elements.
        if (parcelables != null) mMeasurements = Arrays.copyOf(parcelables, parcelables.length, SBMeasurement[].class);

        //get the currently selected measurement index
        mMeasurementIndex = getIntent().getIntExtra(MEASUREMENT_INDEX_EXTRA_PARAM, 0);

        //get the type of measurement to update
        mMeasurementType = (SBMeasurement.MeasurementType) getIntent().getSerializableExtra(MEASUREMENT_TYPE_EXTRA_PARAM);

        //check measurement value
        switch (mMeasurementType) {
            // Raises the stored value to the type's minimum so the value shown and the ruler's
            // starting position fall within the ruler range; the loop over types below only
            // handles the upper limit through the ruler itself.
            case NECK:
                mMeasurements[mMeasurementIndex].neck = Math.max(mMeasurements[mMeasurementIndex].neck, NECK_SIZE_MIN);
                break;
            case BICEP:
                mMeasurements[mMeasurementIndex].biceps = Math.max(mMeasurements[mMeasurementIndex].biceps, BICEP_SIZE_MIN);
                break;
            case BUST:
                mMeasurements[mMeasurementIndex].bust = Math.max(mMeasurements[mMeasurementIndex].bust, BUST_SIZE_MIN);
                break;
            case WAIST:
                mMeasurements[mMeasurementIndex].waist = Math.max(mMeasurements[mMeasurementIndex].waist, WAIST_SIZE_MIN);
                break;
            case HIP:
                mMeasurements[mMeasurementIndex].hips = Math.max(mMeasurements[mMeasurementIndex].hips, HIPS_SIZE_MIN);
                break;
            case WEIGHT:
                mMeasurements[mMeasurementIndex].weight = Math.max(mMeasurements[mMeasurementIndex].weight, WEIGHT_MIN);
                break;
        }

        //set the measurement name, hint, unit and ruler limits
        mMeasurementUnitTextView = (TextView) findViewById(R.id.measurementUnitTextView);
        // Fallbacks for a type none of the cases match: an empty hint and a 0–100 ruler.
        String measurementHint = "";
        int minValue = 0, maxValue = 100;
        switch (mMeasurementType) {
            case NECK:
                mMeasurementName = getString(R.string.activity_measurement_neck);
                measurementHint = getString(R.string.activity_measurement_add_neck_hint);
                minValue = NECK_SIZE_MIN;
                maxValue = NECK_SIZE_MAX;
                // Every length type shows the user's length unit; only weight uses the mass unit.
                mMeasurementUnitTextView.setText(user.unit_length);
                break;
            case BICEP:
                mMeasurementName = getString(R.string.activity_measurement_bicep);
                measurementHint = getString(R.string.activity_measurement_add_bicep_hint);
                minValue = BICEP_SIZE_MIN;
                maxValue = BICEP_SIZE_MAX;
                mMeasurementUnitTextView.setText(user.unit_length);
                break;
            case BUST:
                mMeasurementName = getString(R.string.activity_measurement_bust);
                measurementHint = getString(R.string.activity_measurement_add_bust_hint);
                minValue = BUST_SIZE_MIN;
                maxValue = BUST_SIZE_MAX;
                mMeasurementUnitTextView.setText(user.unit_length);
                break;
            case WAIST:
                mMeasurementName = getString(R.string.activity_measurement_waist);
                measurementHint = getString(R.string.activity_measurement_add_waist_hint);
                minValue = WAIST_SIZE_MIN;
                maxValue = WAIST_SIZE_MAX;
                mMeasurementUnitTextView.setText(user.unit_length);
                break;
            case HIP:
                mMeasurementName = getString(R.string.activity_measurement_hip);
                measurementHint = getString(R.string.activity_measurement_add_hips_hint);
                minValue = HIPS_SIZE_MIN;
                maxValue = HIPS_SIZE_MAX;
                mMeasurementUnitTextView.setText(user.unit_length);
                break;
            case WEIGHT:
                mMeasurementName = getString(R.string.activity_measurement_weight);
                measurementHint = getString(R.string.activity_measurement_add_weight_hint);
                minValue = WEIGHT_MIN;
                maxValue = WEIGHT_MAX;
                mMeasurementUnitTextView.setText(user.unit_mass);
                break;
        }

        //init and create the ruler view
        mSwitchDateFragment = (SwitchDateFragment) getFragmentManager().findFragmentById(R.id.switchDateFragment);
        mMeasurementDescTextView = (TextView) findViewById(R.id.measurementDescTextView);
        mMeasurementValueTextView = (TextView) findViewById(R.id.measurementValueTextView);

        mRulerView = (SBRulerView) findViewById(R.id.rulerView);
        // The ruler is built from the min and max picked above, so it must come after the type
        // switch.
        mRulerView.createRuler(this, minValue, maxValue);
        mRulerView.setOnSBScrollListener(new SBRulerView.OnSBRulerViewListener() {
            @Override
            public void onSBRulerViewValueChanged(int newValue) {
                // Updates the centre label while scrolling; %d formats with the default locale.
                mMeasurementValueTextView.setText(String.format("%d", newValue));

                //get the current measurement to edit
                SBMeasurement currentMeasurement = mMeasurements[mMeasurementIndex];
                switch (mMeasurementType) {
                    case NECK:
                        currentMeasurement.neck = newValue;
                        break;
                    case BICEP:
                        currentMeasurement.biceps = newValue;
                        break;
                    case BUST:
                        currentMeasurement.bust = newValue;
                        break;
                    case WAIST:
                        currentMeasurement.waist = newValue;
                        break;
                    case HIP:
                        currentMeasurement.hips = newValue;
                        break;
                    case WEIGHT:
                        currentMeasurement.weight = newValue;
                        break;
                }
            }

            @Override
            public void onSBRulerViewValueSet(int newValue) {
                // Only refreshes the label; unlike the change callback it writes nothing into the
                // measurement.
                mMeasurementValueTextView.setText(String.format("%d", newValue));
            }
        });

        mHintTextView = (TextView) findViewById(R.id.hintTextView);
        mHintTextView.setText(measurementHint);

        //init and set the button event handlers
        mSaveButton = (Button) findViewById(R.id.saveButton);
        // The activity itself handles clicks; onClick tells the save button apart by comparing the
        // view.
        mSaveButton.setOnClickListener(this);

        //output the selected measurement
        outputMeasurement(mMeasurements[mMeasurementIndex]);

        //pass the calendar dates to the switch date fragment
        ArrayList<Calendar> dates = new ArrayList<>(mMeasurements.length);
        // Dates are added in array order, so the fragment's index lines up with mMeasurementIndex
        // and with onSwitchDateFragmentCalendarChanged's search.
        for (SBMeasurement m : mMeasurements) dates.add(m.date);
        // toArray is given a presized Calendar[] so the fragment receives a typed array of the
        // same length as mMeasurements.
        mSwitchDateFragment.setDatesAndIndex(dates.toArray(new Calendar[mMeasurements.length]), mMeasurementIndex);

        //init waiting dialog
        mProgressDialog = SBProgressUtils.newInstanceSpinner(this, getResources().getString(R.string.dialog_please_wait), "", "", null);
    }

    //event handler for the switch date fragment's date change
    @Override
    public void onSwitchDateFragmentCalendarChanged(Calendar calendar) {
        //find the selected calendar index and output it
        for (int i = 0; i < mMeasurements.length; i++) {
            // The first entry on the same date wins; if none matches, the index and display stay
            // unchanged.
            if (SBDateUtils.isSameDates(mMeasurements[i].date, calendar)) {
                mMeasurementIndex = i;
                outputMeasurement(mMeasurements[mMeasurementIndex]);
                break;
            }
        }
    }

    //event handler for the button clicks
    @Override
    public void onClick(View v) {
        if (v == mSaveButton) {
            // Read for the PUT request; it is the same element the ruler has been editing.
            SBMeasurement currentMeasurement = mMeasurements[mMeasurementIndex];
            // On a first input nothing is sent; the locally edited measurement is returned
            // straight to the caller.
            if (mIsFirstInput) {
                //skip server interaction
                outputSuccessResult();
            }
            else {
                // The (int) casts drop any fraction, so a stored 72.6 would be sent as 72; ruler
                // edits are already whole numbers.
                AsyncTaskLoadMeasurementPut putAsyncTask = new AsyncTaskLoadMeasurementPut(
                        this,
                        (int) currentMeasurement.biceps,
                        (int) currentMeasurement.hips,
                        (int) currentMeasurement.waist,
                        (int) currentMeasurement.bust,
                        (int) currentMeasurement.neck,
                        (int) currentMeasurement.weight
                );
                // The listener is set before the task starts, so the finish callback has a target
                // when it fires.
                putAsyncTask.setOnTaskFinishedListener(MeasurementAddActivity.this);
                // The spinner stays up until OnTaskMeasurementPutFinished dismisses it.
                mProgressDialog.show();
                putAsyncTask.doStartTask();
            }
        }
    }

    //output the specified measurement
    private void outputMeasurement(SBMeasurement measurement) {
        //set the measurement description
        StringBuilder descSB = new StringBuilder();
        // Builds text such as "<your value> <name> today" for today's entry, or "<your value>
        // <name>, <date with month name>" for others.
        descSB.append(String.format("%s ", getString(R.string.activity_measurement_add_your_value)));
        descSB.append(mMeasurementName);
        descSB.append(SBDateUtils.isTodayCalendar(measurement.date) ?
                " " + getString(R.string.fragment_switch_date_today).toLowerCase() :
                ", " + SBDateUtils.calendarToDateStringWithMonthName(measurement.date));
        mMeasurementDescTextView.setText(descSB.toString());

        //set the value in the center label
        final double value = measurement.getValueOfType(mMeasurementType);
        // %.0f rounds half up, so 72.5 shows as 73, the same as Math.round gives the ruler below.
        mMeasurementValueTextView.setText(String.format("%.0f", value));

        //check if this is today's date
        final boolean allowEdit = SBDateUtils.isTodayCalendar(measurement.date);

        //set the value to the ruler view with a slight delay
        mRulerView.postDelayed(new Runnable(){
            // Runs on the UI thread about 100 ms later, after onCreate has returned, using the
            // value and edit flag captured in finals when outputMeasurement was called.
            @Override
            public void run(){
                mRulerView.setRulerValue((int) Math.round(value), true);
                // Only today's entry can be edited; past entries are shown read-only.
                mRulerView.setEnabled(allowEdit);
            }
        }, 100);

        //set the save button visibility depending on the selected date
        mSaveButton.setVisibility(allowEdit ? View.VISIBLE : View.INVISIBLE);
    }

    //result of saving (editing) the measurement to the server
    @Override
    public void OnTaskMeasurementPutFinished(THTTPResult result, SBMeasurement sbMeasurement) {
        // The spinner is dismissed before the result is shown, so the success or error dialog does
        // not appear under it.
        mProgressDialog.dismiss();
        outputSaveResult(result);
    }

    //result of saving (adding) the measurement to the server
    @Override
    public void OnTaskMeasurementPostFinished(THTTPResult result, SBMeasurement sbMeasurement) {
        // Same handling as the PUT result: dismiss the spinner, then report success or error.
        mProgressDialog.dismiss();
        outputSaveResult(result);
    }

    /**
     * Only HTTP 200 counts as success; any other code, such as 201 or 204, goes to the decoded
     * error message and the activity stays open.
     */
    private void outputSaveResult(THTTPResult result) {
        //check success of a operation
        if (result.code == HttpURLConnection.HTTP_OK)
            outputSuccessResult();

        else
            SBNetWork.doShowDecodedErrorDescription(result, MeasurementAddActivity.this, result.description);
    }

    private void outputSuccessResult() {
        // Reads the entry at mMeasurementIndex when saving finishes, so it reflects the latest
        // ruler edits.
        final SBMeasurement currentMeasurement = mMeasurements[mMeasurementIndex];
        //set the result
        Intent resultIntent = new Intent();
        // The cast selects the Parcelable overload of putExtra, so the caller reads the value back
        // as a parcelable.
        resultIntent.putExtra(RESULT_MEASUREMENT_EXTRA_PARAM, (Parcelable) currentMeasurement);
        // Replaces the RESULT_CANCELED default set in onCreate; the caller sees RESULT_OK even if
        // the dialog is dismissed without tapping OK.
        setResult(RESULT_OK, resultIntent);

        //show success message and finish
        String output;
        output = getString(R.string.activity_measurement_add_success);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(output);
        // The activity closes only when OK is tapped, not as soon as the result is set.
        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //close this activity
                finish();
            }
        });
        // create() and show() are separate steps; the dialog is shown on this activity's window.
        dialogBuilder.create().show();
    }

}
