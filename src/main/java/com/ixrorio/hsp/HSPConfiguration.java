package com.ixrorio.hsp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The SDK's settings from the manifest's application meta-data: "hsp.launching.address" (the
 * launching server's URL) and "hsp.launching.zone" ("REAL" for the live zone).
 */
public class HSPConfiguration {

	private static HSPConfiguration sInstance;

	private final String mAddressLaunching;
	private final String mLaunchingZone;

	private HSPConfiguration(Bundle metaData) {
		mAddressLaunching = metaData == null ? null : metaData.getString("hsp.launching.address");
		mLaunchingZone = metaData == null ? null : metaData.getString("hsp.launching.zone");
	}

	public static synchronized HSPConfiguration getInstance(Context context) {
		if (sInstance == null) {
			Bundle metaData = null;
			try {
				metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			} catch (PackageManager.NameNotFoundException e) {
				// no meta-data: every value stays null
			}
			sInstance = new HSPConfiguration(metaData);
		}
		return sInstance;
	}

	public String getAddressLaunching() {
		return mAddressLaunching;
	}

	public boolean isRealLaunchingZone() {
		return "REAL".equalsIgnoreCase(mLaunchingZone);
	}
}
