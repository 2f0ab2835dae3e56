/*
 * Turns a raw response body into typed data, optionally following a path.
 */
package com.lorretor.android.network.callback;

public interface RequestResponse<T> {

	public RequestResponse process(String response);

	public String[] pathToData();

	public T getData();
}
