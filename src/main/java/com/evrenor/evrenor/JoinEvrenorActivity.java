/*
 * Collects an email and password for a new account, checks two consent checkboxes and the password
 * format on the device, and only then sends a registration request through
 * AsyncTaskLoadUserRegister. onClick handles all user input, and OnTaskUserRegisterFinished
 * receives the server reply. One progress dialog is shown when the request starts and dismissed in
 * that callback. If the reply carries an email error, it appears in a dialog; otherwise the user
 * moves on to RegisterActivity with the email and password read from the fields.
 */
package com.evrenor.evrenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evrenor.evrenor.asynctask.AsyncTaskLoadUserRegister;
import com.evrenor.evrenor.models.SBUserAuth;
import com.evrenor.evrenor.models.SBUserRegister;
import com.evrenor.evrenor.models.THTTPResult;
import com.evrenor.evrenor.utils.SBProgressUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinEvrenorActivity extends Activity implements
        View.OnClickListener,
        AsyncTaskLoadUserRegister.OnTaskUserRegisterFinishedListener {

    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    private ImageButton mShowHidePasswordButton;
    private CheckBox mAgreeCheckbox;
    private TextView mAgreeTextView;
    private CheckBox mDontProblemsCheckbox;
    private TextView mDontProblemsTextView;
    private Button mCreateAccountButton;
    private Button mBackButton;

    /**
     * Starts false, so the first tap of the show/hide button reveals the password; each later tap
     * flips it back.
     */
    private boolean mIsPasswordVisible;
    /**
     * Built once in onCreate and reused for every request: shown before the task starts and
     * dismissed in OnTaskUserRegisterFinished.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_evrenor);

        mEmailEditText = (EditText) findViewById(R.id.emailEditText);
        mPasswordEditText = (EditText) findViewById(R.id.passwordEditText);
        mShowHidePasswordButton = (ImageButton) findViewById(R.id.showHidePasswordButton);
        mShowHidePasswordButton.setOnClickListener(this);

        mAgreeCheckbox = (CheckBox) findViewById(R.id.agreeCheckbox);
        mAgreeTextView = (TextView) findViewById(R.id.agreeTextView);
        mAgreeTextView.setOnClickListener(this);
        // The movement method makes links inside the HTML terms string tappable, and the click
        // listener set above toggles the agree checkbox.
        mAgreeTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mAgreeTextView.setText(Html.fromHtml(getResources().getString(R.string.activity_join_evrenor_agree_tos)));
        mDontProblemsCheckbox = (CheckBox) findViewById(R.id.dontProblemsCheckbox);
        mDontProblemsTextView = (TextView) findViewById(R.id.dontProblemsTextView);
        mDontProblemsTextView.setOnClickListener(this);
        mCreateAccountButton = (Button) findViewById(R.id.createAccountButton);
        mCreateAccountButton.setOnClickListener(this);
        mBackButton = (Button) findViewById(R.id.backButton);
        mBackButton.setOnClickListener(this);

        mProgressDialog = SBProgressUtils.newInstanceSpinner(this,getResources().getString(R.string.dialog_please_wait),
                getResources().getString(R.string.dialog_data_is_loading), "", null);
    }

    @Override
    public void onClick(View v) {
        // Checks run in a fixed order and only the first failure is reported: terms box,
        // no-problems box, password format, then a non-empty email. With both boxes ticked,
        // password "abc12" and an empty email, the user sees only the invalid-password message.
        if (v == mCreateAccountButton) {
            String errorMessage = null;

            if (!mAgreeCheckbox.isChecked()) {
                errorMessage = getString(R.string.activity_join_evrenor_accept_tos);
            } else if (!mDontProblemsCheckbox.isChecked()) {
                errorMessage = getString(R.string.activity_join_evrenor_confirm_no_problems);
            } else {

                String email = mEmailEditText.getText().toString();
                String password = mPasswordEditText.getText().toString();

                if (!isPasswordAcceptable(password)) {
                    errorMessage = getString(R.string.activity_join_evrenor_invalid_password);
                }
                else if (email.length() == 0) {
                    errorMessage = getString(R.string.activity_join_evrenor_invalid_email);
                }
            }

            // The progress dialog is shown before the task starts, so it covers the whole request.
            if (errorMessage == null) {

                AsyncTaskLoadUserRegister registerAsyncTask = new AsyncTaskLoadUserRegister(this);
                registerAsyncTask.setOnTaskFinishedListener(this);
                mProgressDialog.show();

                SBUserRegister userRegister = new SBUserRegister();
                userRegister.email = mEmailEditText.getText().toString();

                registerAsyncTask.doStartTask(userRegister);
            }
            else {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setMessage(errorMessage);
                // The OK handler is empty; the dialog closes and the user stays on the form to
                // correct the input.
                alertBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog alert = alertBuilder.create();
                alert.show();
            }
        }
        else if (v == mBackButton) {
            finish();
        }
        else if (v == mShowHidePasswordButton) {
            if (mIsPasswordVisible) {
                mPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                mShowHidePasswordButton.setImageResource(R.drawable.show_password_unprotected);
            }
            else {
                mPasswordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                mShowHidePasswordButton.setImageResource(R.drawable.show_password_protected);
            }

            // Puts the cursor back at the end of the text after the display mode changes.
            mPasswordEditText.setSelection(mPasswordEditText.getText().length());
            mIsPasswordVisible = !mIsPasswordVisible;
        }
        else if (v == mAgreeTextView) {
            // Tapping the label toggles the box as if the box itself were tapped.
            mAgreeCheckbox.setChecked(!mAgreeCheckbox.isChecked());
        }
        else if (v == mDontProblemsTextView) {
            mDontProblemsCheckbox.setChecked(!mDontProblemsCheckbox.isChecked());
        }
    }

    /**
     * Accepts a password only if the whole string is six or more ASCII letters or digits and at
     * least one digit appears. "abc123" passes, "abcdef" has no digit, "abc12" is too short, and
     * "abc-123" fails because "-" is outside the allowed set. An empty string fails the length
     * pattern.
     */
    private boolean isPasswordAcceptable(String password) {
        Pattern lengthPattern = Pattern.compile("[a-zA-Z0-9]{6,}");
        Pattern digitPattern = Pattern.compile("[0-9]{1,}");

        Matcher lengthMatcher = lengthPattern.matcher(password);
        Matcher digitMatcher = digitPattern.matcher(password);

        boolean isLengthMatched = lengthMatcher.matches();
        boolean isDigitExists = digitMatcher.find();

        return isLengthMatched && isDigitExists;
    }

    @Override
    public void OnTaskUserRegisterFinished(THTTPResult result, SBUserAuth sbUserAuth) {
        // Dismissed first, so the dialog closes whatever the reply contains, including replies
        // that fail to parse.
        mProgressDialog.dismiss();

        JSONObject errorsObject = null;
        String emailErrorMessage = null;

        try {
            // Only the "errors" object of the parsed description is examined; when it is absent,
            // nothing further happens and the user stays here.
            errorsObject = new JSONObject(result.description).optJSONObject("errors");
            if (errorsObject != null) {
                // optString returns an empty string when "email" is missing, so the length check
                // decides between showing the error and moving on.
                emailErrorMessage = errorsObject.optString("email");

                if (emailErrorMessage != null && emailErrorMessage.length() > 0) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                    alertBuilder.setMessage(emailErrorMessage);
                    alertBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog alert = alertBuilder.create();
                    alert.show();
                }
                else {
                    // The email and password are read from the fields at this point, not when the
                    // request was sent.
                    RegisterActivity.doRunActivity(this, mEmailEditText.getText().toString(), mPasswordEditText.getText().toString());
                }
            }
        } catch (JSONException e) {
            // A reply that is not valid JSON is only logged; no dialog or navigation follows.
            e.printStackTrace();
        }
    }
}
