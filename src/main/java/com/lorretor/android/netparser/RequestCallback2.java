/*
 * Adds cancellation and an offline fallback to the parsing callback. Each instance joins a static
 * queue when constructed and leaves it in done; cancelAll flags every queued callback so its later
 * done call returns early. done sends a response to notifySuccess, a NoNetworkConnection with
 * caching enabled to a replay of the cached body, and anything else to notifyFailure.
 * createWrapper builds a forwarding callback that also informs another RequestCallback.
 */
package com.lorretor.android.netparser;

import android.content.Context;

import com.lorretor.android.network.callback.RequestCallback;
import com.lorretor.android.network.callback.RequestResponse;
import com.lorretor.android.network.request.Request;

import java.lang.reflect.Field;
import java.util.ArrayList;

public abstract class RequestCallback2<T> extends AbsRequestCallback2<T> {

    /**
     * Guarded by synchronizing on itself; holds constructed callbacks whose done has not run yet.
     */
    private static final ArrayList<RequestCallback2> QUEUE = new ArrayList<RequestCallback2>(5);
    private boolean mCancelled;

    /**
     * Copies and clears under the lock, then flags outside it; the flag is checked only in done.
     */
    public static void cancelAll() {
        ArrayList<RequestCallback2> copy;
        synchronized (QUEUE) {
            copy = new ArrayList<RequestCallback2>(QUEUE);
            QUEUE.clear();
        }

        for (int i = 0; i < copy.size(); i++) {
            copy.get(i).mCancelled = true;
        }
    }

    public RequestCallback2() {
    }

    public RequestCallback2(Class<T> dataClass) {
        super(dataClass);
    }

    public RequestCallback2(Class dataClass, Class parameterizedClass) {
        super(dataClass, parameterizedClass);
    }

    @Override
    protected void init(Class dataClass, Class parameterizedClass) {
        super.init(dataClass, parameterizedClass);

        synchronized (QUEUE) {
            QUEUE.add(this);
        }
    }

    @Override
    public final void done(final Context context, RequestResponse response, final Throwable st, final String error) {
        synchronized (QUEUE) {
            // Removal comes first so cancelled and failed callbacks also leave the queue.
            QUEUE.remove(this);
        }

        if (mCancelled) {
            return;
        }

        if (response != null) {
            // One of the two notifySuccess calls needed for onSuccess; the other is posted by
            // process after parsing.
            notifySuccess();
        } else if (st instanceof Request.NoNetworkConnection && shouldUseCachedResultsIfNetworkIsUnavailable()) {
            // On NoNetworkConnection, replays the cached body with mByPassSave set so it is not
            // rewritten. onSuccess runs on the worker thread here, not the main thread; a body
            // that fails to parse goes to onFailure.
            addToBackgroundExecutor(new Runnable() {
                @Override
                public void run() {
                    if (hasCachedResult(context)) {
                        String data = getCachedResult();
                        mByPassSave = true;
                        try {
                            _processBackground(data);
                        } catch (Throwable t) {
                            notifyFailure(t, "Error processing response in the background.");
                            return;
                        } finally {
                            mByPassSave = false;
                        }
                        onSuccess(getData());
                    } else {
                        notifyFailure(st, error);
                    }
                }
            });
        } else {
            notifyFailure(st, error);
        }
    }

    /**
     * Reads the field linking an inner or anonymous instance to its enclosing object and returns
     * the enclosing class's simple name; for other classes the lookup fails, is logged, and null
     * is returned.
     */
    private static String getHostClassName(Object object) {
        String ret = null;
        try {
            final Field hostObject = object.getClass().getDeclaredField("this$0");
            if (hostObject != null) {
                ret = hostObject.getType().getSimpleName();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The wrapper forwards process, getData, strip and pathToData to callback, and done to
     * callback and then requestCallback; its own onSuccess and onFailure do nothing. It is an
     * AbsRequestCallback2 rather than a RequestCallback2, so it never joins the cancel queue.
     */
    public static AbsRequestCallback2 createWrapper(final RequestCallback requestCallback, final RequestCallback2 callback) {
        return new AbsRequestCallback2() {
            @Override
            public RequestResponse process(String string) {
                callback.process(string);
                return this;
            }

            @Override
            public Object getData() {
                return callback.getData();
            }

            @Override
            public boolean strip() {
                return callback.strip();
            }

            @Override
            public String[] pathToData() {
                return callback.pathToData();
            }

            @Override
            public void done(Context context, RequestResponse response, Throwable st, String error) {
                callback.done(context, response, st, error);
                requestCallback.done(context, response, st, error);
            }

            @Override
            public void onSuccess(Object object) {

            }

            @Override
            public void onFailure(Throwable st, String message) {

            }

            @Override
            public String toString() {
                // Names the wrapper after the class that declared callback, or null.
                return getHostClassName(callback);
            }
        };
    }
}
