/*
 * Stand-in for the Baidu game SDK's ad page (com.baidu.gamesdk.ActivityAdPage): records its
 * lifecycle calls in BDGameSDK.events().
 */
package com.baidu.gamesdk;

import android.app.Activity;

public class ActivityAdPage {

    public interface Listener {
        void onClose();
    }

    public ActivityAdPage(Activity activity, Listener listener) {
        BDGameSDK.event("adPage");
    }

    public void onResume() {
        BDGameSDK.event("adPage.onResume");
    }

    public void onPause() {
        BDGameSDK.event("adPage.onPause");
    }

    public void onStop() {
        BDGameSDK.event("adPage.onStop");
    }

    public void onDestroy() {
        BDGameSDK.event("adPage.onDestroy");
    }
}
