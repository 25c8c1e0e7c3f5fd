/*
 * Sends the typed e-mail to the password-reset task and reports the outcome in the text view under
 * the button. onCreate builds one progress dialog that every click reuses. A click clears the old
 * message, shows the dialog and starts a fresh task, and the finish callback dismisses the dialog.
 * A success code shows a fixed confirmation; any other code shows the server's error messages one
 * per line, or a generic failure text when no error map is returned.
 */
package com.evrenor.evrenor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evrenor.evrenor.asynctask.AsyncTaskLoadResetPassword;
import com.evrenor.evrenor.models.THTTPResult;
import com.evrenor.evrenor.utils.ErrorUtils;
import com.evrenor.evrenor.utils.SBProgressUtils;

import java.util.Map;

/**
 * Password recovery, opened from the login screen. The typed e-mail is sent to the server, which
 * mails a new password; the server's errors or a confirmation are shown below the button.
 */
public class PasswordRecoveryActivity extends Activity implements View.OnClickListener,
        AsyncTaskLoadResetPassword.OnTaskResetPasswordFinishedListener {

    private EditText mEmailEditText;
    private Button mSendButton;
    private TextView mOutputTextView;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_recovery);

        mEmailEditText = (EditText) findViewById(R.id.emailEditText);
        mSendButton = (Button) findViewById(R.id.sendButton);
        mSendButton.setOnClickListener(this);
        mOutputTextView = (TextView) findViewById(R.id.outputTextView);

        mProgressDialog = SBProgressUtils.newInstanceSpinner(this, getResources().getString(R.string.dialog_please_wait),
                getResources().getString(R.string.dialog_data_is_loading), "", null);
    }

    @Override
    public void onClick(View v) {
        // The check ties the action to the send button alone.
        if (v == mSendButton) {
            mOutputTextView.setText("");
            AsyncTaskLoadResetPassword task = new AsyncTaskLoadResetPassword(this);
            task.setOnTaskFinishedListener(this);
            mProgressDialog.show();
            // The e-mail goes to the task exactly as typed, with no local check of its format or
            // emptiness.
            task.doStartTask(mEmailEditText.getText().toString());
        }
    }

    @Override
    public void OnTaskResetPasswordFinished(THTTPResult result) {
        mProgressDialog.dismiss();
        if (result.code == THTTPResult.SUCCESS_CODE) {
            mOutputTextView.setText(R.string.activity_password_recovery_sent);
        }
        else {
            // A null map selects the generic failure text; otherwise the map's values are joined
            // with line breaks, so two messages show on two lines.
            Map<String, String> errors = ErrorUtils.httpResultErrors(result);
            mOutputTextView.setText(errors != null ? TextUtils.join("\n", errors.values())
                    : getString(R.string.activity_password_recovery_failed));
        }
    }
}
