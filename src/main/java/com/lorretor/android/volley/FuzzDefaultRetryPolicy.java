package com.lorretor.android.volley;

import com.android.volley.DefaultRetryPolicy;

/**
 * Retry settings used as a template: VolleyExecutor copies the constructor values into a new
 * DefaultRetryPolicy for each request.
 */
public class FuzzDefaultRetryPolicy extends DefaultRetryPolicy {

	private final int mInitialTimeoutMs;
	private final int mMaxNumRetries;

	public FuzzDefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
		super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
		mInitialTimeoutMs = initialTimeoutMs;
		mMaxNumRetries = maxNumRetries;
	}

	public int getInitialTimeoutMs() {
		return mInitialTimeoutMs;
	}

	public int getMaxNumRetries() {
		return mMaxNumRetries;
	}
}
