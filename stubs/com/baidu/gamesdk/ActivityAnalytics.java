/*
 * Stand-in for the Baidu game SDK's activity analytics (com.baidu.gamesdk.ActivityAnalytics):
 * records its lifecycle calls in BDGameSDK.events().
 */
package com.baidu.gamesdk;

import android.app.Activity;

public class ActivityAnalytics {

    public ActivityAnalytics(Activity activity) {
        BDGameSDK.event("analytics");
    }

    public void onResume() {
        BDGameSDK.event("analytics.onResume");
    }

    public void onPause() {
        BDGameSDK.event("analytics.onPause");
    }
}
