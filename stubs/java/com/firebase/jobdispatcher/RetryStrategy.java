package com.firebase.jobdispatcher;

/**
 * Stands in for FirebaseJobDispatcher's RetryStrategy: how a failed job is retried.
 */
public final class RetryStrategy {
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy();

    private RetryStrategy() {
    }
}
