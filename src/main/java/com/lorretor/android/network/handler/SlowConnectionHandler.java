package com.lorretor.android.network.handler;

import android.os.Handler;
import android.os.Looper;

import com.lorretor.android.network.callback.RequestTimerCallback;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * {@link Runnable} This class decides if the current connection should be treated as
 * a slow connection by notifying the {@link RequestTimerCallback} after a particular time
 * period, REPETITIVELY, until the request is completed.
 */
public class SlowConnectionHandler implements Runnable {
    /**
     * Written by requestCompleted on the caller's thread and read inside the posted runnable,
     * hence volatile.
     */
    volatile boolean mCompleted;
    private volatile int count = 0;

    private static Handler sHandler = new Handler(Looper.getMainLooper());

    final ScheduledExecutorService mExecutor;
    final RequestTimerCallback mTimerCallback;

    public SlowConnectionHandler(ScheduledExecutorService executorService,
                                 RequestTimerCallback timerCallback) {
        mExecutor = executorService;
        mTimerCallback = timerCallback;
    }

    private boolean isCompleted() {
        return mCompleted;
    }

    @Override
    public void run() {
        // Each tick is posted to the main thread, so the callbacks run there.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {

                if (!isCompleted()) {
                    count++;
                    // The first tick reports a slow connection; every later tick reports a repeat.
                    if (count == 1) mTimerCallback.onConnectionSlow();
                    else mTimerCallback.onRepeatOffender();
                    // Keeps ticking at the same interval until requestCompleted sets mCompleted.
                    mExecutor.schedule(SlowConnectionHandler.this, mTimerCallback.getSlowConnectionTimeInMilliseconds()
                            , TimeUnit.MILLISECONDS);
                }
            }
        });
    }


    /**
     * Execute Code on the UIThread
     * @param runnable Code to be ran on UI Thread
     */
    private void runOnUIThread(Runnable runnable){
        sHandler.post(runnable);

    }

    /**
     * Called when the request is done, ensuring no more timer calls.
     */
    public void requestCompleted(){
        // Stops further ticks. A tick that is already queued checks this flag and does nothing.
        mCompleted = true;
    }

}
