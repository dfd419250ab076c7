/*
 * Stand-in for Android's multidex support library (android.support.multidex.MultiDexApplication):
 * an Application that installs MultiDex when attached.
 */
package android.support.multidex;

import android.app.Application;
import android.content.Context;

public class MultiDexApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
