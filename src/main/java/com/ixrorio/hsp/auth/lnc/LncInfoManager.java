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
		JSONObject idp = section("idps").optJSONObject(provider);
		return idp == null ? null : new LncIdpInfo(idp);
	}

	public static Map<String, String> getLoginUrlMap() {
		return toMap(section("loginUrls"));
	}

	/** The support pages by UI uri name ("supports.terms.*" and others). */
	public static Map<String, String> getSupportPages() {
		return toMap(section("supports"));
	}

	/** The address of a named server ("session", "report", "payment", "terms", ...), or null. */
	public static String getServerAddress(String name) {
		return section("servers").optString(name, null);
	}

	public static String getToastCloudPushAppKey() {
		return getInfo().optString("pushAppKey", null);
	}

	/** A section of the launching info; empty when it has none. */
	private static JSONObject section(String name) {
		JSONObject section = getInfo().optJSONObject(name);
		return section == null ? new JSONObject() : section;
	}

	private static Map<String, String> toMap(JSONObject json) {
		Map<String, String> map = new HashMap<String, String>();
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			map.put(key, json.optString(key));
		}
		return map;
	}
}
