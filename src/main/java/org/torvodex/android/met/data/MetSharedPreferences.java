/*
 * Static shortcuts that write, remove and read values in the app's default SharedPreferences, with
 * one writer overload per value type. The string-set writer uses commit, which writes to disk
 * before it returns; the others use apply, which changes memory at once and writes to disk in the
 * background.
 */
package org.torvodex.android.met.data;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MetSharedPreferences {
    public static final String INFORMATIONAL_NOTIFICATION = "informationalNotification";

    public static void writeToSharedPreferences(Context ctx, String key, Set<String> value) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putStringSet(key, value).commit();
    }

    /**
     * The Integer is unboxed for putInt, so null throws NullPointerException.
     */
    public static void writeToSharedPreferences(Context ctx, String key, Integer value) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt(key, value).apply();
    }

    public static void writeToSharedPreferences(Context ctx, String key, float value) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putFloat(key, value).apply();
    }

    public static void writeToSharedPreferences(Context ctx, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(key, value).apply();
    }

    public static void writeToSharedPreferences(Context ctx, String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putLong(key, value).apply();
    }

    public static void writeToSharedPreferences(Context ctx, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(key, value)
                .apply();
    }

    /**
     * Removing a key that is absent leaves the preferences unchanged.
     */
    public static void removeFromSharedPreferences(Context ctx, String key) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove(key).apply();
    }

    @NonNull
    public static Set<String> getStringSet(Context ctx, String key) {
        // An absent key gives an empty unmodifiable set rather than null, in line with NonNull.
        return PreferenceManager.getDefaultSharedPreferences(ctx)
                .getStringSet(key,
                        Collections.unmodifiableSet(new HashSet<>()));
    }
}
