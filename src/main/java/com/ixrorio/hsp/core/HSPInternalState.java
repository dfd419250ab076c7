package com.ixrorio.hsp.core;

/**
 * The SDK's login state. HSPLaunchingService sets LNC_ONLINE once launching info that lets users
 * log in is in, the login sets MASHUP_ONLINE, a failed heartbeat sets MASHUP_OFFLINE (not while
 * locked, e.g. during a purchase), logout goes back to INIT.
 */
public enum HSPInternalState {
	HSP_STATE_INIT,
	HSP_STATE_LNC_ONLINE,
	HSP_STATE_MASHUP_OFFLINE,
	HSP_STATE_MASHUP_ONLINE,
	HSP_STATE_INVALID,
	HSP_STATE_UNAVAILABLE;

	private static HSPInternalState sCurrent = HSP_STATE_INIT;
	private static boolean sLocked;

	public static synchronized HSPInternalState getCurrentState() {
		return sCurrent;
	}

	public static synchronized void lock() {
		sLocked = true;
	}

	public static synchronized void unlock() {
		sLocked = false;
	}

	/** Changes the state unless it is locked. */
	public static synchronized void setCurrentState(HSPInternalState state) {
		if (!sLocked) {
			sCurrent = state;
		}
	}

	public static synchronized void setCurrentStateWithUnlock(HSPInternalState state) {
		sCurrent = state;
		sLocked = false;
	}
}
