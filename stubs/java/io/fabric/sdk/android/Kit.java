package io.fabric.sdk.android;

/**
 * Stand-in for the crash-reporting SDK's kit base type (the real SDK is not available here).
 */
public abstract class Kit<Result> {
}
