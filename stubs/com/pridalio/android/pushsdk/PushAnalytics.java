// Stand-in for the maker's push analytics (received and opened events for the push collector):
// keeps the app key and the received events in memory and sends nothing.
package com.pridalio.android.pushsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class PushAnalytics {

    public static final String EXTRA_OPENED_EVENT = "pushAnalyticsOpenedEvent";

    private static String sAppKey;
    private static final List<Bundle> RECEIVED = new ArrayList<Bundle>();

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

    public static synchronized void onReceived(Context context, Bundle data) {
        RECEIVED.add(data);
    }

    /** The received events, oldest first. */
    public static synchronized List<Bundle> getReceivedEvents() {
        return new ArrayList<Bundle>(RECEIVED);
    }
}
