/*
 * Read-only view over one provider's JSON entry; each getter returns null when its key is absent,
 * not an empty string.
 */
package com.ixrorio.hsp.auth.lnc;

import org.json.JSONObject;

/**
 * One identity provider's entry of the launching info ("idps").
 */
public class LncIdpInfo {

	private final JSONObject mInfo;

	LncIdpInfo(JSONObject info) {
		mInfo = info;
	}

	public String getId() {
		return mInfo.optString("id", null);
	}

	public String getClientId() {
		return mInfo.optString("clientId", null);
	}

	public String getSecret() {
		return mInfo.optString("secret", null);
	}

	public String getReserved() {
		return mInfo.optString("reserved", null);
	}
}
