/*
 * Builds each report as a map and sends it as JSON on a pool thread to the address that the
 * launching info gives for "report". reportIndex and reportLogDump differ only in the keys they
 * fill. Callers never learn the outcome: with no address the report is dropped at once, and a
 * failed request is only logged.
 */
package com.ixrorio.hsp.tlog;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.lnc.HSPLaunchingService;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Internal reports (indexes and log dumps), sent in the background to the launching info's
 * "report" server. Without launching info they are dropped.
 */
public class HSPInternalReport {

	private static final String TAG = "HSPInternalReport";

	public enum INDEX {
		LOGIN_START, LOGIN_COMPLETE, LOGIN_CANCELED, LOGIN_FAILED, AUTOLOGIN_FAILED, LNC_FAILED,
		PUSH_REGISTER_SUCCESS, PUSH_REGISTER_FAILED
	}

	public static void reportIndex(INDEX index, Map<String, String> data, HSPResult result) {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("type", "index");
		body.put("index", index.name());
		// The map is wrapped in a JSONObject so the data nests as an object inside the report
		// rather than as a string.
		body.put("data", data == null ? null : new JSONObject(data));
		body.put("result", result == null ? null : result.toString());
		// The int code is boxed into the Object map.
		body.put("resultCode", result == null ? null : result.getCode());
		send(body);
	}

	public static void reportLogDump(INDEX index, String message) {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("type", "logdump");
		body.put("index", index.name());
		body.put("message", message);
		send(body);
	}

	/** Posts one report as JSON to the report server. */
	public static void send(Map<String, Object> body) {
		// Looked up on the caller's thread, so a report made before launching info exists is
		// dropped before any work is queued.
		final String address = LncInfoManager.getServerAddress("report");
		if (address == null) {
			return;
		}
		// Serialized before the hand-off, so later changes to the body map cannot alter what is
		// sent.
		final String json = new JSONObject(body).toString();
		HSPThreadPoolManager.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Exceptions are caught here because no caller is waiting for the result; the
					// report is simply lost.
					HSPLaunchingService.request(address, json);
				} catch (Exception e) {
					Log.e(TAG, "report not sent: " + e);
				}
			}
		});
	}
}
