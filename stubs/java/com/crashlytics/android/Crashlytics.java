package com.crashlytics.android;

import android.util.Log;

/**
 * Stands in for Crashlytics: a reported non-fatal exception goes to the Android log.
 */
public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "Non-fatal exception", throwable);
    }
}
