package com.ixrorio.hsp.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ixrorio.hsp.ui.ResourceUtil;

/**
 * Values of the application's manifest.
 */
public class AndroidManifestUtil {

	/** The application's meta-data value as text, or null when it is absent. */
	public static String getMetaData(String name) {
		try {
			Context context = ResourceUtil.getContext();
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			Object value = metaData == null ? null : metaData.get(name);
			return value == null ? null : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
