package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the crash-reporting kit (the real SDK is not available here): reports nothing.
 */
public class Crashlytics extends Kit<Void> {

    public Crashlytics() {}
}
