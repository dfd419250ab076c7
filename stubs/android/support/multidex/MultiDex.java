/*
 * Stand-in for Android's multidex support library (android.support.multidex.MultiDex), which is
 * not served: since API 21 the platform loads every dex file itself, so there is nothing to install.
 */
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
