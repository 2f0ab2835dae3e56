/*
 * Lets each credential scheme add its data to an outgoing request.
 */
package com.lorretor.android.network.authorization;

import com.lorretor.android.network.request.Request;

public interface Authorization {
	public void authorize(Request request);
}
