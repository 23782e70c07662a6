package com.firebase.jobdispatcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for FirebaseJobDispatcher: a scheduled job runs once, at once, on the main looper: its
 * JobService is created with the app context and onStartJob gets the job. Trigger, retry strategy,
 * constraints and recurrence are taken but not applied. Jobs are kept by tag until they finish or
 * are cancelled (a running one gets onStopJob).
 */
public class FirebaseJobDispatcher {
    static final Map<String, Job> JOBS = Collections.synchronizedMap(new HashMap<String, Job>());

    private final Context context;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.context = driver.context.getApplicationContext();
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(final Job job) {
        if (JOBS.containsKey(job.getTag()) && !job.replaceCurrent) {
            return;
        }
        cancel(job.getTag());
        JOBS.put(job.getTag(), job);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (JOBS.get(job.getTag()) != job) {
                return;
            }
            try {
                job.running = job.service.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            job.running.attach(context);
            if (!job.running.onStartJob(job)) {
                job.running.jobFinished(job, false);
            }
        });
    }

    public void cancel(String tag) {
        Job job = JOBS.remove(tag);
        if (job != null && job.running != null) {
            job.running.onStopJob(job);
        }
    }
}
