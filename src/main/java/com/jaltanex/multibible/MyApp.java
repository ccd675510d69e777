/*
 * Sets up process-wide services when the application starts: Crashlytics crash reporting through
 * Fabric, the CSP preferences instance, and OneSignal push notifications with custom opened and
 * received handlers. Each device is tagged in OneSignal with "dev" set to 1 or 0 from
 * Constants.DEVMODE. The application context is kept in a static field for code that has no
 * context of its own.
 */
package com.jaltanex.multibible;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.onesignal.OneSignal;
import com.jaltanex.multibible.utils.CSP;
import com.jaltanex.multibible.utils.Constants;
import com.jaltanex.multibible.utils.MyNotificationOpenedHandler;
import com.jaltanex.multibible.utils.MyNotificationReceived;

import io.fabric.sdk.android.Fabric;

public class MyApp extends MultiDexApplication {
    CSP csp;
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();

        final Fabric fabric = new Fabric.Builder(this)
                .kits(new Crashlytics())
                .debuggable(true)
                .build();
        Fabric.with(fabric);

        csp = CSP.getInstant(this);

        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new MyNotificationOpenedHandler())
                .setNotificationReceivedHandler(new MyNotificationReceived())
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .init();

        if (Constants.DEVMODE) {
            OneSignal.sendTag("dev", "1");
        } else {
            OneSignal.sendTag("dev", "0");
        }

        mContext = getApplicationContext();
    }

    public static Context getMyContext() {
        // Null until onCreate has run.
        return mContext;
    }
}
