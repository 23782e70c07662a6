package com.firebase.jobdispatcher;

import android.content.Context;

/**
 * Stands in for FirebaseJobDispatcher's driver: it only carries the context the jobs run with.
 */
public class GooglePlayDriver {
    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }
}
