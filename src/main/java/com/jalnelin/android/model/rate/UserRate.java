package com.jalnelin.android.model.rate;

import java.util.concurrent.TimeUnit;

/**
 * Decides whether the rate prompt is due: the app has been installed for a few days, the user has
 * not rated yet, and the last ask is long enough ago (a last ask of 0 means never asked).
 */
public class UserRate {

    static final long DAYS_AFTER_INSTALL = 3;
    static final long DAYS_BETWEEN_ASKS = 7;

    private final long installMillis;
    private final long lastAskMillis;
    private final boolean hasRated;

    public UserRate(long installMillis, long lastAskMillis, boolean hasRated) {
        this.installMillis = installMillis;
        this.lastAskMillis = lastAskMillis;
        this.hasRated = hasRated;
    }

    public boolean shouldAskUserToRate() {
        long now = System.currentTimeMillis();
        return !hasRated
                && now - installMillis >= TimeUnit.DAYS.toMillis(DAYS_AFTER_INSTALL)
                && now - lastAskMillis >= TimeUnit.DAYS.toMillis(DAYS_BETWEEN_ASKS);
    }
}
