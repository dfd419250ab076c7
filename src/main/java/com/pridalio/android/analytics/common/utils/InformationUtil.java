package com.pridalio.android.analytics.common.utils;

import com.pridalio.android.analytics.common.config.Settings;

import java.util.Locale;
import java.util.UUID;

/**
 * The user, device, country and language that requests carry. No Context reaches the analytics
 * classes, so the device id is made once per process.
 */
public final class InformationUtil {
    private static final String DEVICE_ID = UUID.randomUUID().toString();

    private InformationUtil() {
    }

    /**
     * The app's user id, handed in through Settings ("userId"); null until it is set.
     */
    public static String getCampaignUserId() {
        return Settings.getInstance().getObjectForKey("userId");
    }

    public static String getCampaignDeviceId() {
        return DEVICE_ID;
    }

    public static String getDeviceId() {
        return DEVICE_ID;
    }

    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }
}
