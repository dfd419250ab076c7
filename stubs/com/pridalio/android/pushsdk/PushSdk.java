// Stand-in for the maker's push SDK (registration and agreement at the push server, and the Tencent
// message listener): keeps each (appKey, user) registration in memory and answers from it on the main thread.
package com.pridalio.android.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.android.tpush.XGPushTextMessage;

import java.util.HashMap;
import java.util.Map;

public final class PushSdk {

    private static final int ERROR_SERVER_FAIL = 3;
    private static final int ERROR_INVALID_PARAMETERS = 5;

    /** The extras of a push broadcast that XgListener reads. */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";

    private static final Map<String, Map<String, Object>> REGISTRATIONS = new HashMap<String, Map<String, Object>>();
    private static int sNextStartError;

    private PushSdk() {
    }

    public interface OnRegister {
        void fire(int errorCode);
    }

    public interface OnQuery {
        void fire(int errorCode, Map result);
    }

    /** Turns a received push broadcast into a text message. */
    public static class XgListener extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            onTextMessage(context, new XGPushTextMessage(intent.getStringExtra(EXTRA_TITLE),
                    intent.getStringExtra(EXTRA_CONTENT), intent.getStringExtra(EXTRA_CUSTOM_CONTENT)));
        }

        public void onTextMessage(Context context, XGPushTextMessage message) {
        }
    }

    /** A test's own call: the next register or query does not start and returns errorCode. */
    public static synchronized void failNextStart(int errorCode) {
        sNextStartError = errorCode;
    }

    /** The options last registered for (appKey, user), or null. */
    public static synchronized Map<String, Object> getRegistration(String appKey, String user) {
        Map<String, Object> reg = REGISTRATIONS.get(appKey + "/" + user);
        return reg == null ? null : new HashMap<String, Object>(reg);
    }

    public static synchronized int register(String appKey, String user, final OnRegister callback, HashMap<String, Object> options) {
        int error = startError(appKey);
        if (error == 0) {
            Map<String, Object> reg = new HashMap<String, Object>(options);
            reg.remove("activity");
            REGISTRATIONS.put(appKey + "/" + user, reg);
            post(new Runnable() {
                public void run() {
                    callback.fire(0);
                }
            });
        }
        return error;
    }

    public static synchronized int query(String appKey, String user, final OnQuery callback, HashMap<String, Object> options) {
        int error = startError(appKey);
        if (error == 0) {
            final Map<String, Object> reg = getRegistration(appKey, user);
            post(new Runnable() {
                public void run() {
                    callback.fire(reg == null ? ERROR_SERVER_FAIL : 0, reg);
                }
            });
        }
        return error;
    }

    private static int startError(String appKey) {
        int error = sNextStartError;
        sNextStartError = 0;
        if (error == 0 && (appKey == null || appKey.isEmpty())) {
            error = ERROR_INVALID_PARAMETERS;
        }
        return error;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
