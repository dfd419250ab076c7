package com.ixrorio.hsp.core;

import com.ixrorio.hsp.auth.lnc.LncInfoManager;

/**
 * The service domain that the launching info names ("serviceDomain").
 */
public class HSPServiceDomain {

	public static boolean isLineGame() {
		return "linegame".equalsIgnoreCase(LncInfoManager.getInfo().optString("serviceDomain"));
	}

	public static boolean isObdaNo() {
		return "obdano".equalsIgnoreCase(LncInfoManager.getInfo().optString("serviceDomain"));
	}
}
