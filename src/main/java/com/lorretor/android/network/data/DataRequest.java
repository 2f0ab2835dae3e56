/*
 * Builds one HTTP request from a URL, parameters, headers, body, method and callbacks, and on
 * execute copies them onto an owned Request that an executor runs. A shared static configuration,
 * created lazily in getConfig, supplies the base URL, a header authorization and a timeout.
 * Incognito requests skip the authorization and the timeout. The URL setters accept an optional
 * "METHOD:" prefix that is stripped before the base URL is prepended. Executors come from classes
 * registered through addExecutorClass, where the last one wins, or else from a class loaded by
 * name.
 */
package com.lorretor.android.network.data;

import android.content.Context;

import com.lorretor.android.network.authorization.Authorization;
import com.lorretor.android.network.callback.RequestCallback;
import com.lorretor.android.network.callback.RequestResponse;
import com.lorretor.android.network.callback.RequestTimerCallback;
import com.lorretor.android.network.configuration.DataRequestConfiguration;
import com.lorretor.android.network.request.Request;
import com.lorretor.android.network.request.RequestExecutor;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class DataRequest implements DataRequestInterface
{

	/**
	 * Must stay declared above NULL_REQUEST, because static fields initialise in order. Building
	 * NULL_REQUEST runs the DataRequest constructor, which reads this list through getExecutor.
	 */
	final private static LinkedList<Class> sAvailableExecutors = new LinkedList<Class>();

	public final static DataRequestInterface NULL_REQUEST = new NullRequest();

	final private Map<String, String> params = new HashMap<String, String>();

	final private Map<String, String> headers = new HashMap<String, String>();

	private String mURL = "";

	private int	 mMethod;

	private String mBody;
	private boolean mIncognito;
	/**
	 * Fallback base URL for getBaseURL, used only when the configuration returns a null base URL.
	 * formatURL never reads it.
	 */
	static String API_BASE_URL = "";

	/**
	 * Read through getConfig, which replaces null with a default configuration on first use.
	 */
	static DataRequestConfiguration sConfig;
	Request mRequest;

	RequestTimerCallback mTimerCallback;

	/**
	 * Each constructor gives the object a fresh Request. This one takes its executor from
	 * getExecutor, so the executor is null when no executor class can be loaded or instantiated.
	 */
	public DataRequest() {
		mRequest = new Request();
		mRequest.setExecutor(getExecutor());
	}

	public DataRequest(RequestExecutor executor) {
		mRequest = new Request();
		mRequest.setExecutor(executor);
	}

	public DataRequest(String url, RequestExecutor executor) {
		// setUrl can run before mRequest exists because it only touches mURL and mMethod.
		setUrl(url);
		mRequest = new Request();
		mRequest.setExecutor(executor);
	}


	public static void setConfig(DataRequestConfiguration config){
		sConfig = config;
	}

	public synchronized static DataRequestConfiguration getConfig() {

		if (sConfig == null){
			sConfig = new DataRequestConfiguration();
		}

		return sConfig;
	}

	/**
	 * Static counterpart of setUrl's URL handling: it returns the result instead of storing it,
	 * and it drops the method prefix without using it. Example: with a configured base URL "/api",
	 * the input "POST:/items" loses everything up to the first colon and becomes "/api/items".
	 */
	public static String formatURL(String url){

		if (url.startsWith("GET") || url.startsWith("POST") || url.startsWith("PUT") || url.startsWith("DELETE"))
		{
			int index = url.indexOf(":");
			url = url.substring(index + 1, url.length());
		}

		// A configuration without a base URL, such as the default one or one after clear, joins
		// nothing.
		String baseUrl = DataRequest.getConfig().getBaseURL();
		if (baseUrl == null) {
			baseUrl = "";
		}

		// Any URL containing "http" or "www" anywhere is treated as complete and returned
		// unchanged. When the base is empty, every URL is returned unchanged.
		if (baseUrl.length() > 0 && !url.contains("http") && !url.contains("www"))
		{
			baseUrl += url;
			url = baseUrl;
		}

		return url;
	}

	public static void setGlobalBaseUrl(String base) {
		if (base == null){
			base = "";
		}
		API_BASE_URL = new String(base);
	}

	/**
	 * @see DataRequestInterface#addParam(String, String)
	 */
	@Override
	public void addParam(String name, String value) {
		params.put(name, value);
	}

	/**
	 * @see DataRequestInterface#addParams(java.util.Map)
	 */
	@Override
	public void addParams(Map<String, String> params) {
		this.params.putAll(params);
	}

	/**
	 * @see DataRequestInterface#addHeader(String, String)
	 */
	@Override
	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	/**
	 * @see DataRequestInterface#addHeaders(java.util.Map)
	 */
	@Override
	public void addHeaders(Map<String, String> headers) {
		this.headers.putAll(headers);
	}


	/**
	 * @see DataRequestInterface#setBody(String)
	 */
	@Override
	public DataRequestInterface setBody(String inBody)
	{
		mBody = inBody;
		return this;
	}

	/**
	 * @see DataRequestInterface#getBody()
	 */
	@Override
	public String getBody()
	{
		return mBody;
	}


	/**
	 * @see DataRequestInterface#getBaseURL()
	 */
	@Override
	public String getBaseURL()
	{
		// The configuration's base URL wins even when it is empty. API_BASE_URL is used only when
		// it is null.
		String baseURL = DataRequest.getConfig().getBaseURL();
		if (baseURL == null ) {
			baseURL = new String(API_BASE_URL);
		}
		return baseURL;
	}

	/**
	 * @see DataRequestInterface#getURL()
	 */
	@Override
	public String getURL() {
		return mURL;
	}

	/**
	 * @see DataRequestInterface#setUrl(String)
	 */
	@Override
	public DataRequestInterface setUrl(String url) {

		// A leading GET, POST, PUT or DELETE, up to the first colon, picks the method. Without a
		// prefix, mMethod keeps its previous value.
		if (url.startsWith("GET") || url.startsWith("POST") || url.startsWith("PUT") || url.startsWith("DELETE"))
		{
			int index = url.indexOf(":");
			String method = url.substring(0, index);
			setMethod(getMethod(method));
			url = url.substring(index + 1, url.length());
		}

		// mURL is rebuilt on each call, so repeated setUrl calls do not stack base URLs. Example:
		// base "/api" and "DELETE:/items/7" give method DELETE and "/api/items/7", while a URL
		// containing "http" is stored as given.
		mURL = getBaseURL();
		if (mURL.length() > 0 && !url.contains("http") && !url.contains("www"))
		{
			mURL += url;
		}
		else
		{
			mURL = url;
		}
		return this;
	}

	/**
	 * @see DataRequestInterface#setSlowConnectionCallback(com.lorretor.android.network.callback.RequestTimerCallback)
	 */
	@Override
	public DataRequestInterface setSlowConnectionCallback(RequestTimerCallback callback) {
		mRequest.setTimerCallback(callback);
		return this;
	}


	/**
	 * @see DataRequestInterface#addPreprocessor(com.lorretor.android.network.callback.RequestResponse)
	 */
	@Override
	public DataRequestInterface addPreprocessor(RequestResponse preprocessor) {
		mRequest.setPreprocessor(preprocessor);

		return this;
	}

	/**
	 * @see DataRequestInterface#setRequestTimerCallback(RequestTimerCallback)
	 */
	@Override
	public DataRequestInterface setRequestTimerCallback(RequestTimerCallback callback)
	{
		mTimerCallback = callback;
		return this;
	}

	/**
	 * @see DataRequestInterface#setExecutor(RequestExecutor)
	 */
	@Override
	public DataRequestInterface setExecutor(RequestExecutor executor) {
		mRequest.setExecutor(executor);
		return this;
	}

	/**
	 * @see DataRequestInterface#setAuthorization(com.lorretor.android.network.authorization.Authorization)
	 */
	@Override
	public DataRequestInterface setAuthorization(Authorization authorization) {
		authorization.authorize(mRequest);
		return this;
	}

	/**
	 * @see DataRequestInterface#setContentType(String)
	 */
	@Override
	public DataRequestInterface setContentType(String contentType) {
		mRequest.setContentType(contentType);
		return this;
	}

	/**
	 * @see DataRequestInterface#setMethod(int)
	 */
	@Override
	public DataRequestInterface setMethod(int method)
	{
		mMethod = method;
		return this;
	}


	@Override
	public Request getRequest() {
		return mRequest;
	}

	/**
	 * @see DataRequestInterface#execute(android.content.Context, com.lorretor.android.network.callback.RequestCallback)
	 */
	@Override
	public void execute(Context context, RequestCallback callback) {
		// A callback that is also a RequestResponse is set as the request's preprocessor too.
		if (callback instanceof RequestResponse) {
			addPreprocessor((RequestResponse) callback);
		}

		// Incognito requests skip the configuration's header authorization and timeout. A
		// configured timeout of 0 leaves the Request's own timeout in place.
		if(!isIncognito())
		{
			if (DataRequest.getConfig().getHeaderAuthorization() != null) {
				DataRequest.getConfig().getHeaderAuthorization().authorize(mRequest);
			}

			if (DataRequest.getConfig().getTimeout() != 0) {
				mRequest.setTimeOut(DataRequest.getConfig().getTimeout());
			}
		}

		// The callback must be non-null, since setContext is called on it without a check.
		callback.setContext(context);
		// Values held in this object reach the Request only here. The executor, preprocessor,
		// content type and authorization were already applied to it directly by their setters.
		mRequest
				.addParams(params)
				.addHeader(headers)
				.setUrl(getURL())
				.withBody(getBody())
				.setTimerCallback(mTimerCallback)
				.setCallback(callback)
				.setMethodType(getMethod())
				.execute(context);
	}


	/**
	 * @see DataRequestInterface#getMethod()
	 */
	@Override
	public int getMethod() {
		return mMethod;
	}

	/**
	 * Maps a method prefix to a Request constant using startsWith. Null, "GET" and any unknown
	 * text all give GET_METHOD.
	 */
	private int getMethod(String stringMethod)
	{
		int method = Request.GET_METHOD;

		if (stringMethod != null)
		{
			if (stringMethod.startsWith("POST"))
			{
				method = Request.POST_METHOD;
			}
			else if (stringMethod.startsWith("PUT"))
			{
				method = Request.PUT_METHOD;
			}
			else if (stringMethod.startsWith("DELETE"))
			{
				method = Request.DELETE_METHOD;
			}
		}

		return method;
	}


	/**
	 * @see DataRequestInterface#isIncognito()
	 */
	@Override
	public boolean isIncognito()
	{
		return mIncognito;
	}

	/**
	 * @see DataRequestInterface#setIsIncognito(boolean)
	 */
	@Override
	public DataRequestInterface setIsIncognito(boolean incognito)
	{
		mIncognito = incognito;
		return this;
	}

	/**
	 * Duplicates are kept, and getExecutor uses only the most recently added class.
	 */
	public static void addExecutorClass(Class executorClass) {
		sAvailableExecutors.add(executorClass);
	}


	public static DataRequestInterface makeRequest(String link) {
		// The factory builds an instance of its configured class, then replaces that instance's
		// executor with a new one from getExecutor.
		return DataRequestFactory.newDataRequest(link, getExecutor());
	}

	public static DataRequestInterface makeRequest(Context context, int link, Object... args) {
		// The string resource is formatted with args and passed through formatURL, which strips
		// any method prefix and prepends the configured base URL. The factory then calls setUrl on
		// the result.
		return DataRequestFactory.newDataRequest(DataRequest.formatURL(context.getString(link, args)), getExecutor());
	}

	/**
	 * Each call creates a new executor through the chosen class's no-argument constructor. A
	 * missing class or a failed instantiation only prints a stack trace, and the method returns
	 * null.
	 */
	private static RequestExecutor getExecutor(){
		Class executorClass = null;
		if (!sAvailableExecutors.isEmpty()) {
			executorClass = sAvailableExecutors.getLast();
		}else{
			try {
				executorClass = Class.forName("com.lorretor.android.volley.VolleyExecutor");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		RequestExecutor requestExecutor = null;
		if (executorClass != null) {
			try {
				requestExecutor = (RequestExecutor) executorClass.newInstance();
			} catch (InstantiationException | IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return requestExecutor;
	}

}
