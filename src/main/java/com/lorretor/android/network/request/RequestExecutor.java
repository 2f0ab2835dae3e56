package com.lorretor.android.network.request;

import android.content.Context;

/**
 * The {@link RequestExecutor} is a generic interface that executes
 * a the request based on the header and queryParameters set by
 * the Client <p/>
 * The Implementers of this interface should follow the individual Client Requirements for their implementation
 */
public interface RequestExecutor {

	/**
	 * Processes the HttpRequest passed from the Requester.
	 *
	 * @param request
	 *            {@link com.lorretor.android.network.request.Request}
	 */
	public void execute(Context context,Request request);

    /**
     * Cancels all on going request sessions.
     */
    public void cancelRequests();

    /**
     * Cancels the request associated with the passed parameter.
     * @param request the request to be canceled
     */
    public void cancelRequest(Request request);
}
