/*
 * Receives the outcome of a request together with a context; NULL_CALLBACK ignores both calls, for
 * callers that need no result.
 */
package com.lorretor.android.network.callback;

import android.content.Context;

public interface RequestCallback<T extends RequestResponse> {

	void done(Context context, T response, Throwable t, String message);

	void setContext(Context context);

	public RequestCallback NULL_CALLBACK = new RequestCallback() {

		@Override
		public void setContext(Context context) {

		}

		@Override
		public void done(Context context, RequestResponse response, Throwable t, String message) {

		}
	};
}
