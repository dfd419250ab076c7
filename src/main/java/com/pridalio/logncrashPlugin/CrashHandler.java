package com.pridalio.logncrashPlugin;

import android.util.Log;

/**
 * Installs itself as the default uncaught-exception handler. A crash is reported through
 * send_uncaught_exception, Unity is told, and the exception goes on to the handler that was there
 * before. A new CrashHandler takes the place of an earlier one instead of chaining to it, so a
 * crash is reported once.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "LOGNCRASH";
	// Time the queued crash report gets to reach the collector before the previous handler runs.
	private static final long SEND_WAIT_MILLIS = 3000;

	private final Thread.UncaughtExceptionHandler previous;

	public CrashHandler() {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if(current instanceof CrashHandler) {
			previous = ((CrashHandler) current).previous;
		} else {
			previous = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			logncrashPlugin.send_uncaught_exception(ex);
			logncrashPlugin.call_unity_method();
			LogQueue queue = logncrashPlugin.logQueue;
			if(queue != null) {
				queue.waitSent(SEND_WAIT_MILLIS);
			}
		} catch(Throwable t) {
			Log.e(TAG, "[CrashHandler] report failed : " + t);
		}
		if(previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
