/*
 * Runs one daemon thread that calls HSPSilosService.requestSession("heartbeat") at once and then
 * again after each call ends. startHeartBeatTask stops any previous executor first, so this class
 * keeps at most one heartbeat running. stopHeartBeatTask shuts the executor down and interrupts a
 * call in progress.
 */
package com.ixrorio.hsp.mashup;

import android.content.Context;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.core.HSPInternalState;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the session alive: a heartbeat to the session server at once and then every
 * "heartbeatInterval" seconds of the launching info. A failed heartbeat takes MASHUP_ONLINE to
 * MASHUP_OFFLINE.
 */
public class HSPMashupService {

	private static ScheduledExecutorService sHeartBeat;

	public static HSPResult initialize(Context context) {
		return HSPResult.getSuccessResult("MASHUPSERVICE");
	}

	public static synchronized void startHeartBeatTask() {
		stopHeartBeatTask();
		sHeartBeat = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "hsp-heartbeat");
				t.setDaemon(true);
				return t;
			}
		});
		// The first heartbeat has no delay. The interval is read once here from the launching
		// info, 60 seconds if absent, and counts from the end of each run, so a slow call pushes
		// the next one back instead of overlapping it.
		sHeartBeat.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				if (!HSPSilosService.requestSession("heartbeat").isSuccess() && HSPInternalState.getCurrentState() == HSPInternalState.HSP_STATE_MASHUP_ONLINE) {
					HSPInternalState.setCurrentState(HSPInternalState.HSP_STATE_MASHUP_OFFLINE);
				}
			}
		}, 0, LncInfoManager.getInfo().optInt("heartbeatInterval", 60), TimeUnit.SECONDS);
	}

	public static synchronized void stopHeartBeatTask() {
		if (sHeartBeat != null) {
			sHeartBeat.shutdownNow();
			sHeartBeat = null;
		}
	}
}
