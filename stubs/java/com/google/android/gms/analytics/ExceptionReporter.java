package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics crash handler: sends a fatal exception hit to the (logging) tracker,
 * then hands the exception on to the handler it replaced.
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final Tracker mTracker;
    private final Thread.UncaughtExceptionHandler mOriginalHandler;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler originalHandler,
                             Context context) {
        mTracker = tracker;
        mOriginalHandler = originalHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        mTracker.send(new HitBuilders.ExceptionBuilder()
                .setDescription(thread.getName() + ": " + throwable)
                .setFatal(true)
                .build());
        if (mOriginalHandler != null) {
            mOriginalHandler.uncaughtException(thread, throwable);
        }
    }
}
