/*
 * Creates request objects by reflection from a swappable class, DataRequest by default, and
 * optionally gives them a URL, an executor and the incognito flag. The class and the shared
 * executor are static, so a change applies to every later call.
 */
package com.lorretor.android.network.data;

import com.lorretor.android.network.request.Request;
import com.lorretor.android.network.request.RequestExecutor;

public class DataRequestFactory
{

	/**
	 * The class needs an accessible no-argument constructor, because newDataRequest instantiates
	 * it reflectively.
	 */
	private static Class<? extends DataRequestInterface> sDefaultRequestClass = DataRequest.class;
	private static RequestExecutor sExecutor;

	public static void setRequestClass(Class<? extends DataRequestInterface> cls) {
		sDefaultRequestClass = cls;
	}

	public static void setExecutor(RequestExecutor executor) {
		sExecutor = executor;
	}

	public static Class<? extends DataRequestInterface> swapRequestClass(Class<? extends DataRequestInterface> cls) {

		// The replaced class is returned so a caller can put it back later.
		Class<? extends DataRequestInterface> oldClass = sDefaultRequestClass;

		sDefaultRequestClass = cls;

		return oldClass;
	}

	public static DataRequestInterface newDataRequest() {
		DataRequestInterface request = null;

		try {
			// On failure the error is only printed, and the method returns null.
			request = sDefaultRequestClass.newInstance();
		}
		catch (InstantiationException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return request;
	}

	public static DataRequestInterface newDataRequest(RequestExecutor executor) {
		DataRequestInterface dataRequestInterface = newDataRequest();
		if (dataRequestInterface != null) {
			Request request = dataRequestInterface.getRequest();
			// The executor goes straight onto the underlying Request, replacing the one chosen by
			// the instance's own constructor.
			request.setExecutor(executor);
		}
		return dataRequestInterface;
	}

	public static DataRequestInterface newDataRequest(String url, RequestExecutor executor) {
		DataRequestInterface dataRequestInterface = newDataRequest(executor);
		dataRequestInterface.setUrl(url);
		return dataRequestInterface;
	}

	public static Class<? extends DataRequestInterface> getRequestClass() {
		return sDefaultRequestClass;
	}

	public static DataRequestInterface newDataRequest(String url) {
		DataRequestInterface dataRequestInterface = newDataRequest();
		dataRequestInterface.setUrl(url);
		// When no shared executor has been set through setExecutor, the request keeps the executor
		// its own constructor picked.
		if (sExecutor != null) {
			dataRequestInterface.setExecutor(sExecutor);
		}

		return dataRequestInterface;
	}

	public static DataRequestInterface newIncognitoDataRequest(String url) {
		DataRequestInterface dataRequestInterface = newDataRequest();
		dataRequestInterface.setUrl(url);
		// Incognito makes DataRequest.execute skip the configured header authorization and
		// timeout.
		dataRequestInterface.setIsIncognito(true);
		if (sExecutor != null) {
			dataRequestInterface.setExecutor(sExecutor);
		}

		return dataRequestInterface;
	}

}
