package com.lorretor.android.network.data;

import android.content.Context;

import com.lorretor.android.network.authorization.Authorization;
import com.lorretor.android.network.callback.RequestCallback;
import com.lorretor.android.network.callback.RequestResponse;
import com.lorretor.android.network.callback.RequestTimerCallback;
import com.lorretor.android.network.request.Request;
import com.lorretor.android.network.request.RequestExecutor;

import java.util.Map;

public interface DataRequestInterface
{

	/**
	 * Params and headers are kept per name. Adding an existing name replaces its value.
	 */
	void addParam(String name, String value);

	void addParams(Map<String, String> params);

	void addHeader(String name, String value);

	void addHeaders(Map<String, String> headers);

	DataRequestInterface setBody(String inBody);

	String getBody();

	String getBaseURL();

	String getURL();

	int getMethod();

	/**
	 * Set the url to the target endpoint
	 *
	 * Defaults to calling a GET method against the passed URL. The <b>url</b>
	 * parameter can be preceded by the request method (GET, POST, PUT or DELETE) and a colon:</br>
	 * ex: <b>"POST:/your/endpoint"</b>
	 *
	 * @param url URL to prepend globally setup baseURL to and attempt to call
	 */
	DataRequestInterface setUrl(String url);

	DataRequestInterface setSlowConnectionCallback(RequestTimerCallback callback);

	DataRequestInterface addPreprocessor(RequestResponse preprocessor);

	/**
	 * Sets the timer callback handed to the request when it is executed
	 */
	DataRequestInterface setRequestTimerCallback(RequestTimerCallback callback);

	/**
	 * Set the execution engine to use when executing the request
	 */
	DataRequestInterface setExecutor(RequestExecutor executor);

	/**
	 * Applies the given authorization to the underlying request
	 */
	DataRequestInterface setAuthorization(Authorization authorization);

	/**
	 * Set the content type for the request
	 */
	DataRequestInterface setContentType(String contentType);

	/**
	 * 0 is GET, 1 POST, 2 PUT and 3 DELETE, as the "METHOD:" prefix of setUrl assigns them.
	 */
	DataRequestInterface setMethod(int requestType);

	/**
	 * Accesses the underlying request used to execute the commands at a lower level
	 */
	Request getRequest();


	/**
	 * Applies everything set so far to the underlying request and runs it. The callback receives
	 * the context.
	 */
	void execute(Context context, RequestCallback callback);

	boolean isIncognito();

	/**
	 * When true, execute skips the globally configured header authorization and timeout.
	 */
	DataRequestInterface setIsIncognito(boolean isIncognito);

}
