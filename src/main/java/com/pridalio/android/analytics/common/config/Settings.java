package com.pridalio.android.analytics.common.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The analytics SDK's settings (appId, appVersion, promotionHost, userId), handed in by the SDK's
 * caller.
 */
public class Settings {
    private static final Settings sInstance = new Settings();

    private final Map<String, String> mValues = new ConcurrentHashMap<>();

    public static Settings getInstance() {
        return sInstance;
    }

    public String getObjectForKey(String key) {
        return mValues.get(key);
    }

    public void setObjectForKey(String key, String value) {
        mValues.put(key, value);
    }
}
