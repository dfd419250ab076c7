/*
 * An Application class that installs MultiDex and then calls the Baidu SDK's static
 * initApplication through reflection when the base context is attached.
 */
package com.obdano.hsp.baidu;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import java.lang.reflect.Method;

public class HSPBaiduApplication extends MultiDexApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);

        try {
            // Any failure of the class lookup or the call is only printed, and attaching the
            // context continues.
            Class<?> sdkClass = Class.forName("com.baidu.gamesdk.BDGameSDK");
            Method initApplication = sdkClass.getMethod("initApplication", Application.class);
            initApplication.invoke(null, this);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

}
