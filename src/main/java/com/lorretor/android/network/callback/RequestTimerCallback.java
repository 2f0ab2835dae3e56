/*
 * Receives slow-connection notices and supplies the slowness threshold in milliseconds.
 */
package com.lorretor.android.network.callback;

public interface RequestTimerCallback {

	void onConnectionSlow();

	void onRepeatOffender();

	long getSlowConnectionTimeInMilliseconds();
}
