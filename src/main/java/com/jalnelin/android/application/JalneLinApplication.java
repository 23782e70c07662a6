package com.jalnelin.android.application;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.jalnelin.android.infra.amplitude.AmplitudeWrapper;
import com.jalnelin.android.infra.appsflyer.AppsFlyerEventWrapper;
import com.jalnelin.android.infra.scheduler.JalneLinScheduler;

/**
 * Initialises the SDKs the code later reaches statically (FacebookSdk.getApplicationContext() is
 * used all over), before any activity starts.
 */
public class JalneLinApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The app id is read from the manifest meta-data com.facebook.sdk.ApplicationId.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppsFlyerEventWrapper.init(this, this);
        AmplitudeWrapper.init(this, this);
    }

    /**
     * Rebuilds the daily-tip and per-habit reminder alarms.
     */
    public void initSchedulers() {
        JalneLinScheduler.getInstance().scheduleAllNotifsRunnable(this);
    }
}
