package com.ixrorio.hsp.core;

import android.os.Handler;
import android.os.Looper;

import com.ixrorio.hsp.HSPResult;

public class HandlerDelegator {

	/** Hands the result to the handler on the main thread. */
	public static void delegateEventHolder(final HSPResHandler handler, final Object data, final HSPResult result) {
		if (handler == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				handler.onHandle(data, result);
			}
		});
	}
}
