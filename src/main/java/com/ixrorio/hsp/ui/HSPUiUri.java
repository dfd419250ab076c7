/*
 * Holds a name, a class name and a parameter map that keeps insertion order, parsed from text of
 * the form "a=b&c=d". The factory keeps one per name and hands out copies, so setParameter on a
 * launched uri does not change the registered one.
 */
package com.ixrorio.hsp.ui;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A UI address: a registered name, the view class (a ContentViewContainer with an (HSPUiUri)
 * constructor) and parameters.
 */
public class HSPUiUri {

	public static class HSPUiUriParameterKey {
		public static final String FORCE_CLOSEVIEW_EVENT = "_forceCloseViewEvent";
	}

	private final String mName;
	private final String mClassName;
	private final Map<String, String> mParameters = new LinkedHashMap<String, String>();

	/** @param parameters "a=b&c=d", or null */
	HSPUiUri(String name, String className, String parameters) {
		mName = name;
		mClassName = className;
		if (parameters != null) {
			// For example, "a=b&c&=x&d=e=f" gives a→b and d→"e=f": "c" has no '=', "=x" has an
			// empty key, and only the first '=' splits. Nothing is URL-decoded, and a repeated key
			// keeps its last value.
			for (String pair : parameters.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					mParameters.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
	}

	HSPUiUri copy() {
		// Passes null so nothing is parsed; putAll then copies the entries into a map of the
		// copy's own.
		HSPUiUri uri = new HSPUiUri(mName, mClassName, null);
		uri.mParameters.putAll(mParameters);
		return uri;
	}

	public String getClassName() {
		return mClassName;
	}

	public String getParameter(String key) {
		return mParameters.get(key);
	}

	public void setParameter(String key, String value) {
		mParameters.put(key, value);
	}

	@Override
	public String toString() {
		return "HSPUiUri[" + mName + " " + mClassName + " " + mParameters + "]";
	}
}
