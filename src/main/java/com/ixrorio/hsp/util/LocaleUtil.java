/*
 * Reads the default locale on every call, so a locale change shows up at the next call.
 */
package com.ixrorio.hsp.util;

import java.util.Locale;

/**
 * The device's country and language.
 */
public class LocaleUtil {

	public static String getCountry() {
		return Locale.getDefault().getCountry();
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}
}
