/*
 * Creates the app's custom progress dialog and returns it as a ProgressDialog.
 */
package com.evrenor.evrenor.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.evrenor.evrenor.customViews.EvrenorProgressDialog;

public class SBProgressUtils {
    public static ProgressDialog newInstanceSpinner(Context context, String title, String message, String cancelCaption, DialogInterface.OnClickListener cancelListener) {

        EvrenorProgressDialog progressDialog = EvrenorProgressDialog.ctor(context);
        // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog at full brightness.
        progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        return progressDialog;
    }
}
