/*
 * Backs the rate-prompt repository with SharedPreferences: two keys, one flag and one timestamp,
 * read with defaults and written with apply.
 */
package com.jalnelin.android.repository;

import android.content.SharedPreferences;

import com.jalnelin.android.model.rate.AppRateRepository;

/**
 * Keeps the rate-prompt state in SharedPreferences. Values default to 0 or false until first
 * written.
 */
public class AppRateRepositoryImpl implements AppRateRepository {

    /**
     * Stored values live under these strings, so changing one would lose the saved state and reset
     * the prompt.
     */
    private static String hasUserRatedKey = "hasUserRated";
    private static String lastAskMillisKey = "lastTimeWhenUserWasAskedToRateApp";

    private SharedPreferences sharedPreferences;

    AppRateRepositoryImpl(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    public long getLastTimeWhenUserWasAskedToRateApp() {
        // Reads 0 until first set, which UserRate treats as never asked: now minus 0 is far more
        // than seven days.
        return sharedPreferences.getLong(lastAskMillisKey, 0);
    }

    @Override
    public boolean hasUserRated() {
        return sharedPreferences.getBoolean(hasUserRatedKey, false);
    }

    @Override
    public void markUserHasRated() {
        // apply updates the in-memory preferences at once and writes to disk later, so a read
        // right after this already sees true.
        sharedPreferences.edit()
                .putBoolean(hasUserRatedKey, true)
                .apply();
    }

    @Override
    public void setLastTimeWhenUserWasAskedToRateApp(long millis) {
        sharedPreferences.edit()
                .putLong(lastAskMillisKey, millis)
                .apply();
    }
}
