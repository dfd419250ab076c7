package com.ixrorio.hsp.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * Values that a view hands to whoever waits for it to close.
 */
public class AppBundle {

	private static final Map<String, Object> sBundle = new HashMap<String, Object>();

	public static synchronized void setBundle(String key, Object value) {
		sBundle.put(key, value);
	}

	public static synchronized Object getBundle(String key) {
		return sBundle.get(key);
	}

	public static synchronized void removeBundle(String key) {
		sBundle.remove(key);
	}
}
