/*
 * Holds an OAuth2 client id and secret behind the Authorization interface; the constructor copies
 * both into new strings, so a null for either throws NullPointerException.
 */
package com.lorretor.android.network.authorization;

import com.lorretor.android.network.request.Request;

public class OAuth2Authorization implements com.lorretor.android.network.authorization.Authorization {

	private final String mClientId;
	private final String mClientSecret;
	private String mToken;
	private String mRefreshToken;
	private long mExpiration;

	public OAuth2Authorization(String clientId, String clientSecret) {
		mClientId = new String(clientId);
		mClientSecret = new String(clientSecret);
	}

	@Override
	public void authorize(Request request) {

	}

}
