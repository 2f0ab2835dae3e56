/*
 * Sends Google Analytics hits through one tracker that every sender instance shares. A subclass
 * supplies the hit fields in onCreateAnalyticsMap. send creates the tracker if needed, puts this
 * instance's screen name on it, then sends that map. Creating the tracker also installs a crash
 * reporter as the default uncaught exception handler.
 */
package org.torvodex.android.met.analytics;

import android.content.Context;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

public abstract class AnalyticsSender {

    /**
     * Set by the first initialize call that finds it null; every subclass instance sends through
     * it.
     */
    private static Tracker sInstance;
    private String mScreenName;

    public static void initialize(final Context context) {
        if (sInstance == null) {
            sInstance = GoogleAnalytics.getInstance(context).
                newTracker("UA-XXXXXXXX-X");
            // The reporter wraps the handler that was the default before, so crashes are reported
            // and then still passed on to it.
            Thread.UncaughtExceptionHandler myHandler =
                new ExceptionReporter(sInstance,
                    Thread.getDefaultUncaughtExceptionHandler(),
                    context);
            Thread.setDefaultUncaughtExceptionHandler(myHandler);
        }
    }

    public void send(final Context context) {
        if (sInstance == null) {
            initialize(context); //If you haven't already.
        }
        // The screen name goes on the shared tracker rather than into the hit map, so it has to be
        // set just before each send.
        sInstance.setScreenName(mScreenName);
        sInstance.send(onCreateAnalyticsMap());
    }

    public AnalyticsSender setScreenName(String screenName) {
        mScreenName = screenName;
        return this;
    }

    protected abstract Map<String, String> onCreateAnalyticsMap();
}
