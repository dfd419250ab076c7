/*
 * Forwards to android.util.Log with "HSP/" in front of each tag, e.g. "HSPUiLauncher" becomes
 * "HSP/HSPUiLauncher". The message goes through String.valueOf, so a null message is logged as
 * "null" instead of failing.
 */
package com.ixrorio.hsp.util;

/**
 * The SDK's logger: android.util.Log under "HSP/" tags.
 */
public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d("HSP/" + tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg, Throwable tr) {
		android.util.Log.d("HSP/" + tag, String.valueOf(msg), tr);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e("HSP/" + tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e("HSP/" + tag, String.valueOf(msg), tr);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i("HSP/" + tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		android.util.Log.v("HSP/" + tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		android.util.Log.w("HSP/" + tag, String.valueOf(msg));
	}
}
