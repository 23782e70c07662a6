/*
 * A timer task that re-runs the download screen's content check on its UI thread. It holds the
 * activity weakly, so a pending timer does not keep it alive, and it does nothing once the
 * activity is collected.
 */
package com.jalnelin.android.activity.content;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

public class ContentDownloadedVerifier extends TimerTask {

    private WeakReference<ContentDownloadActivity> activity;

    /*package*/ ContentDownloadedVerifier(WeakReference<ContentDownloadActivity> activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Read once into a local so the null check and the later call see the same object.
        final ContentDownloadActivity targetActivity = activity.get();
        if (targetActivity != null) {
            activity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    targetActivity.refreshContent();
                }
            });
        }
    }
}
