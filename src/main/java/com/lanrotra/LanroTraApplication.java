/*
 * Once per process, initialises the Facebook SDK and app-event logging, enables RevenueCat debug
 * logs, configures purchases without a user id, then builds a PrefManager.
 */
package com.lanrotra;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.revenuecat.purchases.Purchases;

public class LanroTraApplication extends Application {

    PrefManager prefManager;

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(this);
        AppEventsLogger.activateApp(this);

        Purchases.setDebugLogsEnabled(true);
        Purchases.configure(this, Constants.PURCHASE_KEY);
        prefManager = new PrefManager(getApplicationContext());
    }

}
