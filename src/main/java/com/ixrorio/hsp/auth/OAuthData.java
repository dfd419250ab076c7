package com.ixrorio.hsp.auth;

/**
 * A third party's sign-in data for a login by an identity provider's user and token.
 */
public class OAuthData {

	private final String mUserId;
	private final String mAccessToken;

	public OAuthData(String userId, String accessToken) {
		mUserId = userId;
		mAccessToken = accessToken;
	}

	public String getUserId() {
		return mUserId;
	}

	public String getAccessToken() {
		return mAccessToken;
	}
}
