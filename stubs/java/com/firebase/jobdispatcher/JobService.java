package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stands in for FirebaseJobDispatcher's JobService: a Service the dispatcher creates with the app
 * context and hands its job to.
 */
public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    void attach(Context base) {
        attachBaseContext(base);
        onCreate();
    }

    /** The job is done; a needed reschedule is not applied. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        synchronized (FirebaseJobDispatcher.JOBS) {
            if (FirebaseJobDispatcher.JOBS.get(job.getTag()) == job) {
                FirebaseJobDispatcher.JOBS.remove(job.getTag());
            }
        }
        onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
