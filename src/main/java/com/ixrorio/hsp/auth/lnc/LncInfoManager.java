package com.ixrorio.hsp.auth.lnc;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds the launching info that HSPLaunchingService fetched: launching state, notice, service
 * domain, server addresses ("servers"), login URLs ("loginUrls"), identity providers ("idps"),
 * support pages ("supports"), the push app key and the heartbeat interval.
 */
public class LncInfoManager {

	private static JSONObject sInfo = new JSONObject();

	static synchronized void setInfo(JSONObject info) {
		sInfo = info;
	}

	/** The whole launching info; empty before the first fetch. */
	public static synchronized JSONObject getInfo() {
		return sInfo;
	}

	public static LncIdpInfo getIdpInfo(String provider) {
		JSONObject idp = getInfo().optJSONObject("idps") == null ? null : getInfo().optJSONObject("idps").optJSONObject(provider);
		return idp == null ? null : new LncIdpInfo(idp);
	}

	public static Map<String, String> getLoginUrlMap() {
		return toMap(getInfo().optJSONObject("loginUrls"));
	}

	/** The address of a named server ("session", "report", "payment", "terms", ...), or null. */
	public static String getServerAddress(String name) {
		return toMap(getInfo().optJSONObject("servers")).get(name);
	}

	public static String getToastCloudPushAppKey() {
		return getInfo().optString("pushAppKey", null);
	}

	private static Map<String, String> toMap(JSONObject json) {
		Map<String, String> map = new HashMap<String, String>();
		if (json != null) {
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, json.optString(key));
			}
		}
		return map;
	}
}
