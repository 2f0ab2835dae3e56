/*
 * Reports an exception hit made of a description and a fatal flag. The static send builds a
 * one-off sender and sends it through the shared tracker in one call.
 */
package org.torvodex.android.met.analytics;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;

import java.util.Map;

public class ExceptionSender extends AnalyticsSender {

    Throwable mException;
    String mDescription;
    boolean mIsFatal;

    /**
     * Nothing here sets a screen name, so the hit carries whatever the base class holds, which is
     * null for a new instance.
     */
    public static void send(Context context, Throwable exception, String description, boolean isFatal) {
        new ExceptionSender(exception, description, isFatal).send(context);
    }

    public ExceptionSender(Throwable exception, String description, boolean isFatal) {
        mException = exception;
        mDescription = description;
        mIsFatal = isFatal;
    }

    @Override
    protected Map<String, String> onCreateAnalyticsMap() {
        // Only the description and the fatal flag go into the exception hit.
        return new HitBuilders.ExceptionBuilder()
            .setDescription(mDescription)
            .setFatal(mIsFatal)
            .build();
    }
}
