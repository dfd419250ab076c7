package com.ixrorio.hsp.debug;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Times the steps of a login (milliseconds by tag). A tag ended without its own start counts from
 * the earliest start; getProfileString hands the times out and starts over.
 */
public class ProfilingManager {

	public static String lastProfilingEventTag;

	private static final Map<String, Long> STARTS = new HashMap<String, Long>();
	private static final Map<String, Long> TIMES = new LinkedHashMap<String, Long>();

	public static synchronized void startTimeMeasure(String tag) {
		STARTS.put(tag, System.currentTimeMillis());
	}

	public static synchronized void endTimeMeasure(String tag) {
		Long start = STARTS.get(tag);
		if (start == null) {
			for (Long s : STARTS.values()) {
				start = start == null ? s : Math.min(start, s);
			}
		}
		if (start != null) {
			TIMES.put(tag, System.currentTimeMillis() - start);
		}
		lastProfilingEventTag = tag;
	}

	public static synchronized String getProfileFromKey(String tag) {
		Long time = TIMES.get(tag);
		return time == null ? null : String.valueOf(time);
	}

	public static synchronized String getProfileJsonString(Map<String, String> items) {
		JSONObject json = new JSONObject(items);
		try {
			for (Map.Entry<String, Long> time : TIMES.entrySet()) {
				json.put(time.getKey(), time.getValue());
			}
		} catch (Exception e) {
			// keys are never null
		}
		return json.toString();
	}

	public static synchronized String getProfileString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Long> time : TIMES.entrySet()) {
			sb.append(sb.length() == 0 ? "" : "&").append(time.getKey()).append('=').append(time.getValue());
		}
		STARTS.clear();
		TIMES.clear();
		return sb.toString();
	}
}
