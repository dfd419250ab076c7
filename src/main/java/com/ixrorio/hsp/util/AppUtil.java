package com.ixrorio.hsp.util;

import android.content.Context;

/**
 * The application's own facts.
 */
public class AppUtil {

	/** The application's label from its manifest. */
	public static String getDefaultAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}
}
