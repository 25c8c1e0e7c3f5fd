/*
 * Collects a new user's profile on one screen and sends it to the server as the last step of
 * sign-up, using an email and password that the launching screen passes in as intent extras.
 * `onCreate` binds the views and wires this activity as the listener for clicks, the seek bar, the
 * spinner and the date picker, so `onClick` dispatches on which view was tapped. The goal weight
 * is held as a seek bar offset plus a fixed base, and typing a height moves it to a suggested
 * value. Pressing create account builds an `SBUserRegister` from the fields and starts
 * `AsyncTaskLoadUserRegister` with a progress dialog. `OnTaskUserRegisterFinished` then closes the
 * dialog and opens the dashboard or shows an error.
 */
package com.evrenor.evrenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.evrenor.evrenor.asynctask.AsyncTaskLoadUserRegister;
import com.evrenor.evrenor.models.SBUserAuth;
import com.evrenor.evrenor.models.SBUserRegister;
import com.evrenor.evrenor.models.THTTPResult;
import com.evrenor.evrenor.utils.ErrorUtils;
import com.evrenor.evrenor.utils.SBDateUtils;
import com.evrenor.evrenor.utils.SBProgressUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class RegisterActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener, AsyncTaskLoadUserRegister.OnTaskUserRegisterFinishedListener {

    private static final String EMAIL_EXTRA_PARAM = "EMAIL_EXTRA_PARAM";
    private static final String PASSWORD_EXTRA_PARAM = "PASSWORD_EXTRA_PARAM";
    /**
     * Smallest goal weight: the seek bar's progress 0 maps to this value, and every progress value
     * is added to it.
     */
    private static final int GOAL_WEIGHT_START_VALUE = 20;
    private String mEmail;
    private String mPassword;
    private RadioButton mImperialRadioButton;
    private RadioButton mMetricRadioButton;
    private EditText mHeightEditText;
    private EditText mWeightEditText;
    private TextView mGoalWeightTextView;
    private SeekBar mGoalWeightSeekBar;
    private Spinner mActivityLevelSpinner;
    private Switch mVegetarianSwitch;
    private ImageButton mMaleImageButton;
    private ImageButton mFemaleImageButton;
    private EditText mNameEditText;
    private TextView mBirthdayTextView;
    private Button mCreateAccountButton;
    private Switch mPregnantSwitch;
    private Switch mBreastfeedingSwitch;
    private ViewGroup mPregnantLayout;
    private ViewGroup mBreastfeedingLayout;
    /**
     * Starts as female, so the female button is drawn active and the pregnancy and breastfeeding
     * rows stay visible until male is picked.
     */
    private boolean mIsMale = false;
    /**
     * Always the seek bar progress plus `GOAL_WEIGHT_START_VALUE`; `setGoalWeight` is the only
     * method that changes it.
     */
    private int mGoalWeight = GOAL_WEIGHT_START_VALUE;
    /**
     * Shifted back 18 years in the constructor, so the date picker opens on a date 18 years before
     * the activity was created.
     */
    private Calendar mBirthday = new GregorianCalendar();
    private ProgressDialog mProgressDialog;

    /**
     * Suggests a goal weight each time the height text changes; weight text edits do not trigger
     * it.
     */
    TextWatcher textWatcherDefaultWeight = new TextWatcher()
    {	

        public void beforeTextChanged (CharSequence s, int start, int count, int after){ }

        public void onTextChanged (CharSequence s, int start, int before, int count){ }

        public void afterTextChanged (Editable s)
        {
            if(mHeightEditText.getText() != null && mHeightEditText.getText().toString().length() > 0) {
                String strH = mHeightEditText.getText().toString();
                int h;
                try {
                    // Text that is not a whole number, such as "17.5", throws here and leaves the
                    // seek bar untouched.
                    h = Integer.valueOf(strH);
                } catch( NumberFormatException e ) {
                    return;
                }
                // weight in kg for a BMI of 23 at the entered height in cm
                int newProgress = (h * 23 * h / 100 / 100) - GOAL_WEIGHT_START_VALUE;
                mGoalWeightSeekBar.setProgress(newProgress);
                // Reads the progress back instead of using `newProgress`, so the label and
                // `mGoalWeight` match the value the seek bar actually kept after clamping.
                setGoalWeight(mGoalWeightSeekBar.getProgress());
            }
        }
    };

    /**
     * Launches the screen with the credentials as extras; `onCreate` reads them back under the
     * same keys and sends them unchanged in the request.
     */
    public static void doRunActivity(Context context, String email, String password) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra(EMAIL_EXTRA_PARAM, email);
        intent.putExtra(PASSWORD_EXTRA_PARAM, password);
        context.startActivity(intent);
    }

    public RegisterActivity() {
        super();
        mBirthday.add(Calendar.YEAR, -18);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mEmail = getIntent().getStringExtra(EMAIL_EXTRA_PARAM);
        mPassword = getIntent().getStringExtra(PASSWORD_EXTRA_PARAM);
        mImperialRadioButton = (RadioButton)findViewById(R.id.imperialRadioButton);
        mMetricRadioButton = (RadioButton)findViewById(R.id.metricRadioButton);
        mMetricRadioButton.setChecked(true);
        mNameEditText = (EditText)findViewById(R.id.nameEditText);
        mBirthdayTextView = (TextView)findViewById(R.id.birthdayTextView);
        mBirthdayTextView.setOnClickListener(this);
        mHeightEditText = (EditText)findViewById(R.id.heightEditText);
        mHeightEditText.addTextChangedListener(textWatcherDefaultWeight);
        mWeightEditText = (EditText)findViewById(R.id.weightEditText);
        mFemaleImageButton = (ImageButton)findViewById(R.id.femaleImageButton);
        mFemaleImageButton.setOnClickListener(this);
        mFemaleImageButton.setImageResource(!mIsMale ? R.drawable.registration_woman_active : R.drawable.registration_woman_inactive);
        mMaleImageButton = (ImageButton)findViewById(R.id.maleImageButton);
        mMaleImageButton.setOnClickListener(this);
        mMaleImageButton.setImageResource(mIsMale ? R.drawable.registration_man_active : R.drawable.registration_man_inactive);
        mGoalWeightTextView = (TextView)findViewById(R.id.goalWeightTextView);
        mGoalWeightSeekBar = (SeekBar)findViewById(R.id.goalWeightSeekBar);
        mGoalWeightSeekBar.setOnSeekBarChangeListener(this);
        // Progress 0 shows the starting label, 20 plus the unit, before the user touches the seek
        // bar.
        setGoalWeight(0);
        mActivityLevelSpinner = (Spinner)findViewById(R.id.activityLevelSpinner);
        mActivityLevelSpinner.setOnItemSelectedListener(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item);
        // The first entry is a prompt, not a level, so positions are shifted by one when read in
        // `onClick`.
        adapter.add(this.getString(R.string.activity_register_activity_level));
        adapter.add(this.getString(R.string.activity_register_activity_level_sedentary));
        adapter.add(this.getString(R.string.activity_register_activity_level_lightly_active));
        adapter.add(this.getString(R.string.activity_register_activity_level_moderately_active));
        adapter.add(this.getString(R.string.activity_register_activity_level_very_active));
        mActivityLevelSpinner.setAdapter(adapter);
        mVegetarianSwitch = (Switch)findViewById(R.id.vegetarianSwitch);
        mPregnantLayout = (ViewGroup)findViewById(R.id.pregnantLayout);
        mPregnantSwitch = (Switch)findViewById(R.id.pregnantSwitch);
        mBreastfeedingLayout = (ViewGroup)findViewById(R.id.breastfeedingLayout);
        mBreastfeedingSwitch = (Switch)findViewById(R.id.breastfeedingSwitch);
        mCreateAccountButton = (Button)findViewById(R.id.createAccountButton);
        mCreateAccountButton.setOnClickListener(this);
        // Created once here and reused: `onClick` shows it before starting the task, and the
        // finish callback dismisses it.
        mProgressDialog = SBProgressUtils.newInstanceSpinner(
                this,
                getResources().getString(R.string.dialog_please_wait),
                getResources().getString(R.string.dialog_data_is_loading),
                "",
                null);
    }

    @Override
    public void onClick(View v) {
        // Opens the picker on the currently stored birthday; `onDateSet` writes the choice back.
        if(v == mBirthdayTextView) {
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, this, mBirthday.get(Calendar.YEAR), mBirthday.get(Calendar.MONTH), mBirthday.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        }
        else if(v == mFemaleImageButton) {
            // Only acts on a real change, so tapping the already active gender does nothing.
            if(mIsMale) {
                mIsMale = false;
                mFemaleImageButton.setImageResource(R.drawable.registration_woman_active);
                mMaleImageButton.setImageResource(R.drawable.registration_man_inactive);
                mPregnantLayout.setVisibility(View.VISIBLE);
                mBreastfeedingLayout.setVisibility(View.VISIBLE);
            }
        }
        else if(v == mMaleImageButton) {
            if(!mIsMale) {
                mIsMale = true;
                mFemaleImageButton.setImageResource(R.drawable.registration_woman_inactive);
                mMaleImageButton.setImageResource(R.drawable.registration_man_active);
                // Hiding these rows also unchecks both switches, so a male user can never be
                // blocked by the pregnancy check below.
                mPregnantLayout.setVisibility(View.GONE);
                mBreastfeedingLayout.setVisibility(View.GONE);
                mPregnantSwitch.setChecked(false);
                mBreastfeedingSwitch.setChecked(false);
            }
        }
        else if(v == mCreateAccountButton) {

            // Registration only goes ahead when neither switch is on; otherwise an alert with an
            // OK button that does nothing is shown, and no request is sent.
            if(!mPregnantSwitch.isChecked() && ! mBreastfeedingSwitch.isChecked())
            {

                SBUserRegister userRegister = new SBUserRegister();
                userRegister.first_name = mNameEditText.getText().toString();
                userRegister.last_name = "";
                userRegister.email = mEmail;
                userRegister.phone = "";
                userRegister.birthday = SBDateUtils.calendarToDateString(mBirthday);
                // Gender code: 0 for male, 1 for female.
                userRegister.gender = mIsMale ? 0 : 1;
                userRegister.lang = "";
                userRegister.country = "";
                userRegister.phone_code = 0;
                userRegister.goal_weight = mGoalWeight;
                // Subtracts the prompt row: the prompt gives -1, sedentary 0, and very active 3.
                userRegister.activity_level = mActivityLevelSpinner.getSelectedItemPosition() - 1;
                String weightString = mWeightEditText.getText().toString();
                // An empty or non-numeric weight is skipped silently, leaving the field as
                // `SBUserRegister` initialises it; the same applies to height below.
                try {
                    userRegister.weight=Integer.parseInt( weightString );
                } catch( NumberFormatException e ) { }
                String heightString = mHeightEditText.getText().toString();
                try {
                    userRegister.height=Integer.parseInt( heightString );
                } catch( NumberFormatException e ) { }
                // Both units follow the metric radio button, so kg pairs with cm and lb with in.
                // The goal weight label uses one fixed unit string whatever is selected.
                userRegister.unit_mass = mMetricRadioButton.isChecked() ? "kg" : "lb";
                userRegister.unit_length = mMetricRadioButton.isChecked() ? "cm" : "in";
                userRegister.vegetarian = !mVegetarianSwitch.isChecked() ? 0 : 1;
                userRegister.subscribe = 0;
                userRegister.password = mPassword;

                // Listener is set before the task starts so the result always reaches
                // `OnTaskUserRegisterFinished`.
                AsyncTaskLoadUserRegister registerAsyncTask = new AsyncTaskLoadUserRegister(this);
                registerAsyncTask.setOnTaskFinishedListener(this);
                mProgressDialog.show();
                registerAsyncTask.doStartTask(userRegister);

            }else
            {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setMessage(R.string.activity_register_no_pregnant);
                alertBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertBuilder.create().show();
            }
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based, as `Calendar.MONTH` is, so it is stored without
        // adjustment.
        mBirthday.set(year, monthOfYear, dayOfMonth);
        // Formats with the device's default locale, so the label's format varies by device while
        // the value sent uses `SBDateUtils`.
        DateFormat dateFormat = DateFormat.getDateInstance();
        mBirthdayTextView.setText(dateFormat.format(mBirthday.getTime()));
    }



    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for both user drags and calls to `setProgress` from the height watcher.
        setGoalWeight(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Converts a seek bar progress to a weight: progress 54 becomes 74 and the label reads "74"
     * plus the goal-weight unit.
     */
    private void setGoalWeight(int goalWeight) {
        mGoalWeight = goalWeight + GOAL_WEIGHT_START_VALUE;
        mGoalWeightTextView.setText(String.format("%d %s", mGoalWeight, getString(R.string.activity_register_goal_weight_unit)));
    }

    @Override
    public void OnTaskUserRegisterFinished(THTTPResult result, SBUserAuth sbUserAuth) {
        mProgressDialog.dismiss();
        // A non-null auth object means the account was created; any other outcome falls through to
        // the HTTP-result error dialog.
        if(sbUserAuth != null) {
            DashboardActivity.doRunActivityAfterRegister(this);
        }
        else {
            AlertDialog errorDialog = ErrorUtils.alertDialogForHttpResult(this, result);
            // `ErrorUtils` may return no dialog for a result, and then nothing is shown.
            if(errorDialog != null)
                errorDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the gadget screen returns, opens first measurement entry seeded with the typed
        // weight, or 20 when the field is not a whole number.
        if(requestCode == GadgetIntegrationActivity.REQUEST_CODE) {
            int defaultWeight = 20;
            String weightString = mWeightEditText.getText().toString();
            try {
                defaultWeight=Integer.parseInt(weightString);
            } catch( NumberFormatException e ) { }
            MeasurementsActivity.doRunActivityFirstInput(this, defaultWeight);
        }
    }
}
