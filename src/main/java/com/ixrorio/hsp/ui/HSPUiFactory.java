package com.ixrorio.hsp.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers UI uris by name and hands out copies of them.
 */
public class HSPUiFactory {

	private static final Map<String, HSPUiUri> URIS = new HashMap<String, HSPUiUri>();

	public static void registerUiUri(String name, String className) {
		registerUiUri(name, className, null);
	}

	/** @param parameters "a=b&c=d" */
	public static void registerUiUri(String name, String className, String parameters) {
		synchronized (URIS) {
			URIS.put(name, new HSPUiUri(name, className, parameters));
		}
	}

	/** A copy of the registered uri, or null for an unknown name. */
	public static HSPUiUri getUiUri(String name) {
		synchronized (URIS) {
			HSPUiUri uri = URIS.get(name);
			return uri == null ? null : uri.copy();
		}
	}
}
