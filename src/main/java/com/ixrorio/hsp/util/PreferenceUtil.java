/*
 * Opens two private preference files: "hsp" through ResourceUtil's context, and one named after
 * the package. The WithPackg helpers also take ResourceUtil's context, so ResourceUtil.initialize
 * must run before any of them.
 */
package com.ixrorio.hsp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrorio.hsp.ui.ResourceUtil;

/**
 * The SDK's preferences ("hsp") and the app's preferences under its package name ("WithPackg").
 */
public class PreferenceUtil {

	public static SharedPreferences getPreferences() {
		return ResourceUtil.getContext().getSharedPreferences("hsp", Context.MODE_PRIVATE);
	}

	public static SharedPreferences getPreferencesWithPackageNm(Context context) {
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public static void savePreference(SharedPreferences preferences, String key, String value) {
		// commit writes synchronously and blocks the calling thread until the value is stored.
		preferences.edit().putString(key, value).commit();
	}

	public static void savePreferenceWithPackg(String key, boolean value) {
		getPreferencesWithPackageNm(ResourceUtil.getContext()).edit().putBoolean(key, value).commit();
	}

	public static boolean getBooleanValPreferenceWithPackg(String key) {
		// An absent key reads as false; use containsValPreferenceWithPackg to tell it apart from a
		// stored false.
		return getPreferencesWithPackageNm(ResourceUtil.getContext()).getBoolean(key, false);
	}

	public static boolean containsValPreferenceWithPackg(String key) {
		return getPreferencesWithPackageNm(ResourceUtil.getContext()).contains(key);
	}
}
