package com.evrenor.evrenor;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application object: holds the one analytics Tracker that every SBBaseActivity screen reports
 * its screen views to.
 */
public class EvrenorApplication extends Application {

    private Tracker mTracker;

    /**
     * Gets the default Tracker for this Application, made on first use.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getPackageName());
        }
        return mTracker;
    }
}
