/*
 * Throttles refetching per URI with a fixed one-hour window kept in a static map shared by all
 * instances. shouldFetch records the URI it was asked about. markTime later stores the current
 * time for that same URI, so it must follow a shouldFetch call on the same instance. cleanCache
 * drops entries by path, which forces the next check to fetch.
 */
package org.torvodex.android.met.content;

import android.net.Uri;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class MetCachingPolicy {
    /**
     * Minimum age, one hour in milliseconds, before a URI counts as stale.
     */
    private static long CACHE_INTERVAL = TimeUnit.HOURS.toMillis(1);
    /**
     * Last fetch time per full URI, query included.
     */
    private static HashMap<Uri, Long> CACHE = new HashMap<>();
    private static HashMap<Uri, Long> CACHE_INTERVAL_MAP = new HashMap<>();
    private Uri mUri;

    /**
     * Matches on path only, so every cached URI with that path is removed whatever its query.
     */
    public static void cleanCache(Uri uri) {
        if(uri != null) {
            Iterator<Uri> itr = CACHE.keySet().iterator();
            while(itr.hasNext()) {
                Uri curr = itr.next();
                if(uri.getPath().equals(curr.getPath())) {
                    itr.remove();
                }
            }
        }
    }

    /**
     * A URI never marked always fetches. One marked 59 minutes ago does not; one marked 60 or more
     * minutes ago does.
     */
    public boolean shouldFetch(Uri uri) {
        boolean toReturn = true;
        mUri = uri;
        if(CACHE.containsKey(mUri)) {

            long lastCache = CACHE.get(mUri);
            long interval = Calendar.getInstance().getTimeInMillis() - lastCache;

            toReturn = interval >= CACHE_INTERVAL;
        }

        return toReturn;
    }

    /**
     * Does nothing until shouldFetch has set mUri, and it overwrites any earlier time for that
     * URI.
     */
    public void markTime() {
        if(mUri != null) {
            long time = Calendar.getInstance().getTimeInMillis();
            CACHE.put(mUri, time);
        }
    }
}
