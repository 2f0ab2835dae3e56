/*
 * A process-wide singleton that tracks one-time setup made of two network requests, an index
 * request and an accessibility request, started together by initialize. Setup counts as done only
 * when both succeed. The done flag is then saved to shared preferences together with the database
 * version, so a later start with the same version skips setup and a new version runs it again.
 * Listeners are called once both requests succeed, or on each failure. One added later is called
 * at once if setup is already done or has failed.
 */
package org.torvodex.android.met.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.lorretor.android.netparser.RequestCallback2;

import java.util.ArrayList;

class MetPreferences {
    /**
     * The number of successful requests needed before setup counts as done.
     */
    private static final int INITIALIZE_TOTAL = 2;
    private static MetPreferences sInstance;
    public static final Uri URI = Uri.parse("content://org.torvodex.android.met/preferences");
    private static final Object LOCK = new Object();
    private Throwable mError;
    private String mErrorMessage;
    private boolean mErrorOccurred;
    private boolean mInitialize;
    private boolean mInitializing;
    /**
     * -1 means the saved state has not yet been read in this process.
     */
    private int mVersion = -1;
    private int mInitializedCount;
    private final ArrayList<PreferenceChangeListener> mListeners = new ArrayList<PreferenceChangeListener>();

    /**
     * Creates the instance on first use, checking again inside the lock so two racing threads
     * don't both create one.
     */
    public static MetPreferences getInstance() {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new MetPreferences();
                }
            }
        }
        return sInstance;
    }

    private MetPreferences() {
    }

    boolean isInErrorState() {
        return mErrorOccurred;
    }

    Throwable getError() {
        return mError;
    }

    String getErrorMessage() {
        return mErrorMessage;
    }

    private void checkIfInitialized(Context context, int dbVersion) {
        // Shared preferences are read only on the first call in a process; later calls keep the
        // fields in memory.
        if (mVersion == -1) {
            SharedPreferences preferences = context.getSharedPreferences("MetPreferences", Context.MODE_PRIVATE);
            mVersion = preferences.getInt("mVersion", -1);
            mInitialize = preferences.getBoolean("mInitialize", false);
            // A saved version that differs from the database version, e.g. 3 against 4, resets the
            // done flag so setup runs again.
            if (mVersion != dbVersion) {
                mVersion = dbVersion;
                mInitialize = false;
            } else if (mInitialize) {
                mInitializing = false;
            }
        }
    }

    private void writeInitialedToPreferences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("MetPreferences", Context.MODE_PRIVATE);
        // apply() saves the version and done flag in the background without waiting for the write.
        preferences.edit().putInt("mVersion", mVersion).putBoolean("mInitialize", mInitialize).apply();
    }

    public void addListener(PreferenceChangeListener l) {
        if (!mListeners.contains(l)) {
            mListeners.add(l);
            // A listener added after setup has finished or failed is called right away, so it
            // still hears the outcome.
            if(mInitialize || isInErrorState()) {
                l.onPreferenceChanged(this);
            }
        }
    }

    public void removeListener(PreferenceChangeListener l) {
        mListeners.remove(l);
    }

    void notifyListeners(Context context) {
        // The first success only raises the count to 1; the second marks setup done, saves it and
        // tells the listeners.
        if (mInitializedCount == INITIALIZE_TOTAL) {
            MetPreferences.getInstance().mInitialize = true;
            MetPreferences.getInstance().mInitializing = false;
            writeInitialedToPreferences(context);
            for (PreferenceChangeListener l : mListeners) {
                l.onPreferenceChanged(this);
            }
        }
    }

    void notifyListenersOfError() {
        // The error flag stays set until the next initialize clears it.
        MetPreferences.getInstance().mErrorOccurred = true;
        for (PreferenceChangeListener l : mListeners) {
            l.onPreferenceChanged(this);
        }
    }

    boolean isInitialized() {
        return mInitialize;
    }


    /**
     * Starts the index and accessibility requests in parallel. Listeners are notified once both
     * have succeeded, or as soon as one of them fails.
     */
    void initialize(final Context context, int dbVersion) {
        checkIfInitialized(context, dbVersion);
        // Does nothing while setup is done or a run is still in flight.
        if (!mInitialize && !mInitializing) {
            mErrorOccurred = false;
            mInitializedCount = 0;
            mInitializing = true;

            IndexRequest request = new IndexRequest();
            request.request(context, new RequestCallback2<Boolean>() {
                @Override
                public void onSuccess(Boolean response) {
                    mInitializedCount++;
                    notifyListeners(context);
                }

                @Override
                public void onFailure(Throwable t, String errorMessage) {
                    mError = t;
                    mErrorMessage = errorMessage;
                    // Clearing mInitializing lets a later initialize call retry.
                    mInitialize = mInitializing = false;
                    notifyListenersOfError();
                }
            });

            AccessibilityRequest accessibilityRequest = new AccessibilityRequest();
            accessibilityRequest.request(context, new RequestCallback2<Boolean>() {
                @Override
                public void onSuccess(Boolean response) {
                    mInitializedCount++;
                    notifyListeners(context);
                }

                @Override
                public void onFailure(Throwable t, String errorMessage) {
                    mError = t;
                    mErrorMessage = errorMessage;
                    mInitialize = mInitializing = false;
                    notifyListenersOfError();
                }
            });
        }
    }

    public interface PreferenceChangeListener {
        void onPreferenceChanged(MetPreferences preferences);
    }
}
