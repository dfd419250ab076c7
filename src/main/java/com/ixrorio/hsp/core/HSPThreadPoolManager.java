package com.ixrorio.hsp.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the SDK's background work (network calls) off the main thread.
 */
public class HSPThreadPoolManager {

	private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "hsp-worker");
			t.setDaemon(true);
			return t;
		}
	});

	public static void execute(Runnable runnable) {
		POOL.execute(runnable);
	}
}
