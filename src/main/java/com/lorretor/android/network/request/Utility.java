package com.lorretor.android.network.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class Utility {

	/**
	 * Appends the params to the url as a UTF-8 encoded query string. Null or empty params leave
	 * the url unchanged.
	 */
	public static String formatURL(String url, Map<String, String> params) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder builder = new StringBuilder(url);
		char separator = url.contains("?") ? '&' : '?';
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				builder.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				builder.append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				separator = '&';
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return builder.toString();
	}
}
