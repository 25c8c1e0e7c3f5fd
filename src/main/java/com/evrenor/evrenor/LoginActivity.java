/*
 * Signs a user in with email and password, then chooses the next screen by whether any
 * measurements come back from the server. performLogin starts AsyncTaskLoadUserAuth from either
 * the login button or the keyboard's Go action, and OnTaskUserAuthFinished handles the result. On
 * success, a second task, AsyncTaskLoadMeasurements, runs before navigation, and the single
 * progress dialog stays visible across both tasks. The other buttons open password recovery or the
 * sign-up screen.
 */
package com.evrenor.evrenor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evrenor.evrenor.asynctask.AsyncTaskLoadMeasurements;
import com.evrenor.evrenor.asynctask.AsyncTaskLoadUserAuth;
import com.evrenor.evrenor.models.SBMeasurement;
import com.evrenor.evrenor.models.THTTPResult;
import com.evrenor.evrenor.utils.SBProgressUtils;

public class LoginActivity extends Activity implements
        View.OnClickListener,
        AsyncTaskLoadUserAuth.OnTaskUserAuthFinishedListener {

    /**
     * Starting weight handed to the first measurement entry screen when the account has no
     * measurements yet.
     */
    public static int DEFUALT_WEIGHT = 50;

    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    private ImageButton mShowHidePasswordButton;
    private TextView mOutputErrorTextView;
    private Button mLoginButton;
    private Button mForgetPasswordButton;
    private Button mJoinEvrenorButton;

    private boolean mIsPasswordVisible;
    private ProgressDialog mProgressDialog;

    /**
     * Usable from any Context: NEW_TASK allows a non-activity caller, and CLEAR_TASK removes the
     * task's existing activities, so the login screen is left as the only one.
     */
    public static void doStartReloginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mEmailEditText = (EditText) findViewById(R.id.emailEditText);
        mPasswordEditText = (EditText) findViewById(R.id.passwordEditText);
        mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go action logs in; returning false leaves the event unconsumed, so the
                // editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    performLogin();
                }
                return false;
            }
        });
        mShowHidePasswordButton = (ImageButton) findViewById(R.id.showHidePasswordButton);
        mShowHidePasswordButton.setOnClickListener(this);
        mOutputErrorTextView = (TextView) findViewById(R.id.outputErrorTextView);
        mForgetPasswordButton = (Button) findViewById(R.id.forgetPasswordButton);
        mForgetPasswordButton.setOnClickListener(this);
        mLoginButton = (Button) findViewById(R.id.loginButton);
        mLoginButton.setOnClickListener(this);
        mJoinEvrenorButton = (Button) findViewById(R.id.joinEvrenorButton);
        mJoinEvrenorButton.setOnClickListener(this);

        mProgressDialog = SBProgressUtils.newInstanceSpinner(this,getResources().getString(R.string.dialog_please_wait),
                getResources().getString(R.string.dialog_data_is_loading), "", null);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v == mShowHidePasswordButton) {
            if (mIsPasswordVisible) {
                mPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                mShowHidePasswordButton.setImageResource(R.drawable.show_password_unprotected);
            }
            else {
                mPasswordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                mShowHidePasswordButton.setImageResource(R.drawable.show_password_protected);
            }

            mPasswordEditText.setSelection(mPasswordEditText.getText().length());
            mIsPasswordVisible = !mIsPasswordVisible;
        }
        else if (v == mForgetPasswordButton) {
            Intent intent = new Intent(this, PasswordRecoveryActivity.class);
            // SINGLE_TOP with CLEAR_TOP reuses an existing instance of the target screen in the
            // task, removing anything above it, instead of stacking a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else if (v == mLoginButton) {
            performLogin();
        }
        else if (v == mJoinEvrenorButton) {
            Intent intent = new Intent(this, JoinEvrenorActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        }
    }

    /**
     * Field contents go to the auth task as typed; the dialog is shown first and is closed only in
     * the auth or measurements callback.
     */
    private void performLogin() {
        AsyncTaskLoadUserAuth authAsyncTask = new AsyncTaskLoadUserAuth(this);
        authAsyncTask.setOnTaskFinishedListener(this);
        mProgressDialog.show();
        authAsyncTask.doStartTask(mEmailEditText.getText().toString(), mPasswordEditText.getText().toString());
    }

    @Override
    public void OnTaskUserAuthFinished(THTTPResult result) {
        // On success the dialog is not dismissed here; it stays up until the measurements callback
        // below.
        if (result.code == THTTPResult.SUCCESS_CODE) {

            AsyncTaskLoadMeasurements mTask = new AsyncTaskLoadMeasurements(this);
            mTask.setOnTaskFinishedListener(new AsyncTaskLoadMeasurements.OnTaskMeasurementsFinishedListener() {
                @Override
                public void OnTaskMeasurementsFinished(THTTPResult result, SBMeasurement[] sbMeasurements) {
                    // At least one stored measurement leads to the dashboard; an empty array opens
                    // first-time input seeded with DEFUALT_WEIGHT, which is 50.
                    if (sbMeasurements.length > 0) {
                        DashboardActivity.doRunActivity(LoginActivity.this);
                    }else{
                        MeasurementsActivity.doRunActivityFirstInput(LoginActivity.this, LoginActivity.DEFUALT_WEIGHT);
                    }
                    mProgressDialog.dismiss();
                }
            });
            mTask.doStartTask();

        }
        else {
            // Any code other than SUCCESS_CODE shows the invalid-credentials message and closes
            // the dialog so the user can retry.
            outputError(getString(R.string.activity_login_invalid_credentials));
            mProgressDialog.dismiss();
        }

    }

    private void outputError(String text) {
        mOutputErrorTextView.setText(text);
    }
}
