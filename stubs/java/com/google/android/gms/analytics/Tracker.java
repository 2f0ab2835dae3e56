package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics tracker: every hit it is sent is written to the log, nothing is sent
 * anywhere.
 */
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

    public void send(Map<String, String> params) {
        Log.d(TAG, mTrackingId + " screen=" + mScreenName + " hit=" + params);
    }
}
