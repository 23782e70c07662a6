package com.firebase.jobdispatcher;

/**
 * Stands in for FirebaseJobDispatcher's JobParameters: what a JobService is told about its job.
 */
public interface JobParameters {
    String getTag();
}
