/*
 * A DataRequest whose parameter, header, body, URL, executor, authorization and content-type
 * setters ignore their input. Its URL, base URL and Request getters return null, and its execute
 * does nothing, so the callback is never touched. It still runs the DataRequest constructor, so it
 * holds a Request and an executor internally.
 */
package com.lorretor.android.network.data;

import android.content.Context;

import com.lorretor.android.network.authorization.Authorization;
import com.lorretor.android.network.callback.RequestCallback;
import com.lorretor.android.network.callback.RequestResponse;
import com.lorretor.android.network.request.Request;
import com.lorretor.android.network.request.RequestExecutor;

import java.util.Map;

public class NullRequest extends DataRequest {

	@Override
	public void addParam(String name, String value) { }

	@Override
	public void addParams(Map<String, String> params) { }

	@Override
	public void addHeader(String name, String value) { }

	@Override
	public void addHeaders(Map<String, String> headers) { }

	/**
	 * Because the body is ignored, the inherited getBody always returns null.
	 */
	@Override
	public DataRequestInterface setBody(String inBody) {
		return this;
	}

	@Override
	public String getBaseURL() {
		return null;
	}

	@Override
	public String getURL() {
		return null;
	}

	@Override
	public DataRequestInterface setUrl(String url) {
		return this;
	}

	@Override
	public DataRequestInterface addPreprocessor(RequestResponse preprocessor) {
		return this;
	}

	@Override
	public DataRequestInterface setExecutor(RequestExecutor executor) {
		return this;
	}

	@Override
	public DataRequestInterface setAuthorization(Authorization authorization) {
		return this;
	}

	@Override
	public DataRequestInterface setContentType(String contentType) {
		return this;
	}

	/**
	 * mRequest still exists, and inherited methods such as setSlowConnectionCallback keep writing
	 * to it.
	 */
	@Override
	public Request getRequest() {
		return null;
	}

	@Override
	public void execute(Context context, RequestCallback callback) { }

	/**
	 * Returns 0 whatever the inherited setMethod or setUrl stored.
	 */
	@Override
	public int getMethod() {
		return 0;
	}
}
