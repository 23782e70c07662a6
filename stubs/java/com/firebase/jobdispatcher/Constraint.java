package com.firebase.jobdispatcher;

/**
 * Stands in for FirebaseJobDispatcher's Constraint flags.
 */
public final class Constraint {
    public static final int ON_ANY_NETWORK = 2;

    private Constraint() {
    }
}
