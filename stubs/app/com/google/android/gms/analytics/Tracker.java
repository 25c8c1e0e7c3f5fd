/*
 * Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics for Android). Maven Central
 * serves only the facade AAR of play-services-analytics, without this class. Written from this app's
 * callers (bases/SBBaseActivity): it keeps the screen name and writes each hit to the log instead of
 * sending it to an analytics service.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";
    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.d(TAG, mTrackingId + " " + mScreenName + " " + hit);
    }
}
