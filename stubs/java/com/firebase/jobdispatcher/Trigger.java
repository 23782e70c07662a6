package com.firebase.jobdispatcher;

/**
 * Stands in for FirebaseJobDispatcher's Trigger: when a job may run (only NOW is used).
 */
public final class Trigger {
    public static final Trigger NOW = new Trigger();

    private Trigger() {
    }
}
