// Stand-in for the maker's push analytics (received and opened events for the push collector):
// keeps the app key in memory and sends nothing.
package com.pridalio.android.pushsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class PushAnalytics {

    private static final String EXTRA_OPENED_EVENT = "pushAnalyticsOpenedEvent";

    private static String sAppKey;

    private PushAnalytics() {
    }

    public static synchronized void initialize(Context context, String collectorUrl, String appKey) {
        sAppKey = appKey;
    }

    public static synchronized boolean isInitialize(Context context) {
        return sAppKey != null;
    }

    /** Marks the intent so that opening the notification counts as an opened event. */
    public static Intent newIntentForOpenedEvent(Intent intent, Bundle data) {
        return intent.putExtra(EXTRA_OPENED_EVENT, data);
    }

    /** A received event; with no collector here there is nowhere to send it. */
    public static void onReceived(Context context, Bundle data) {
    }
}
