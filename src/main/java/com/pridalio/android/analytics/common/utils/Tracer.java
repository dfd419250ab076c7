/*
 * Static pass-throughs that send debug and error messages to Android's Log under the caller's tag.
 */
package com.pridalio.android.analytics.common.utils;

import android.util.Log;

public final class Tracer {
    private Tracer() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
