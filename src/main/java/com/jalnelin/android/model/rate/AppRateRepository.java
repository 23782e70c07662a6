package com.jalnelin.android.model.rate;

/**
 * What the rate prompt remembers: when the user was last asked and whether they rated.
 */
public interface AppRateRepository {

    long getLastTimeWhenUserWasAskedToRateApp();

    boolean hasUserRated();

    void markUserHasRated();

    void setLastTimeWhenUserWasAskedToRateApp(long millis);
}
