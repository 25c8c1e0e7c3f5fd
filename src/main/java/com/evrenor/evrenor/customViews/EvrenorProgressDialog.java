/*
 * Shows a blocking, indeterminate progress dialog whose window background is transparent, so only
 * the spinner from a custom layout, set on a circular background shape, is visible; the static
 * ctor is the configured way to build one.
 */
package com.evrenor.evrenor.customViews;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.evrenor.evrenor.R;

public class EvrenorProgressDialog extends ProgressDialog {
    /**
     * Builds a dialog that spins with no fixed progress value and cannot be dismissed by back or
     * outside taps, so the caller must dismiss it in code.
     */
    public static EvrenorProgressDialog ctor(Context context) {
        EvrenorProgressDialog dialog = new EvrenorProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }

    public EvrenorProgressDialog(Context context) {
        super(context);
    }

    public EvrenorProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_evrenor_progress_dialog);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ProgressBar mSpinner = (ProgressBar) findViewById(R.id.progressBar);
        mSpinner.setBackgroundResource(R.drawable.shape_circle_progress_dialog);
    }
}
