/*
 * Turns one NeloEvent into a flat JSON object and POSTs it to a fixed URL over a new
 * HttpURLConnection for each message. A reply outside 2xx becomes an IOException, so the caller
 * sees the send as failed. The latest connection is kept so that close can disconnect it, and
 * dispose also marks the connector as no longer open.
 */
package com.pridalio.logncrashPlugin;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * POSTs each event as one JSON object to the collector URL (address:port/v2/log).
 */
public class NeloHttp implements NeloHttpConnector {
	/**
	 * In milliseconds, and used both for connecting and for reading the reply.
	 */
	private static final int TIMEOUT = 10000;

	private final String url;
	private HttpURLConnection connection = null;
	private boolean open = true;

	public NeloHttp(String url) {
		this.url = url;
	}

	public void sendMessage(NeloEvent ev, boolean online) throws Exception {
		// The body is encoded before connecting so that its exact byte count can fix the streaming
		// length.
		byte[] body = toJson(ev).toString().getBytes("UTF-8");

		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		// Fixed-length mode sends a Content-Length header and streams the body without buffering
		// it again.
		connection.setFixedLengthStreamingMode(body.length);

		OutputStream out = connection.getOutputStream();
		out.write(body);
		out.close();

		// Integer division maps 200–299 to 2, so 204 passes while 301 or 500 throws.
		int code = connection.getResponseCode();
		if(code / 100 != 2) {
			throw new IOException("collector answered " + code);
		}
	}

	private static JSONObject toJson(NeloEvent ev) throws Exception {
		NeloHandle h = ev.handle;
		JSONObject json = new JSONObject();
		json.put("projectName", h.projectName);
		json.put("projectVersion", h.projectVersion);
		json.put("logVersion", h.logVersion);
		json.put("body", ev.body);
		json.put("logLevel", ev.logLevel);
		json.put("logType", ev.logType);
		json.put("logSource", ev.logSource);
		json.put("sessionID", ev.sessionID);
		json.put("userId", h.userId);
		json.put("deviceID", h.deviceID);
		json.put("deviceModel", h.deviceModel);
		json.put("platform", h.platform);
		json.put("sdkVersion", h.sdkVersion);
		json.put("networkType", h.networkType);
		json.put("host", h.host);
		json.put("countryCode", h.countryCode);
		json.put("carrier", h.carrier);
		json.put("symMethod", h.symMethod);
		json.put("crashStyle", h.crashStyle);
		json.put("NativeCrash", ev.nativeCrash);
		// Custom fields are written last, so a field that shares a standard key, such as body,
		// replaces that key's value.
		for(Map.Entry<String, String> field : ev.fields.entrySet()) {
			json.put(field.getKey(), field.getValue());
		}
		return json;
	}

	public void close() {
		if(connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	public void dispose() {
		close();
		open = false;
	}

	public boolean isOpen() {
		return open;
	}
}
