/*
 * Keeps one-time progress flags and the last log-send timestamp in a SharedPreferences file. A
 * flag that was never set reads false, and the timestamp reads 0. clearAll resets all of them
 * together.
 */
package com.jalnelin.android.repository;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

public class JalneLinRepository {

    private static final String CATEGORIES_DOWNLOADED = "categoriesDownloaded";
    private static final String CONTENT_DOWNLOADED = "contentDownloaded";
    private static final String LAST_LOGS_SEND_TIME = "lastLogsSendTime";

    private SharedPreferences sharedPreferences;

    JalneLinRepository(@NonNull SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    public void clearAll() {
        // Removes every key in this preferences file, including any that other code writes to the
        // same file.
        sharedPreferences.edit().clear().apply();
    }

    public void markCategoriesWereDownloaded() {
        sharedPreferences.edit().putBoolean(CATEGORIES_DOWNLOADED, true).apply();
    }

    public void markContentWasDownloaded() {
        sharedPreferences.edit().putBoolean(CONTENT_DOWNLOADED, true).apply();
    }

    public void updateLastLogsSendTime() {
        // Stores the wall-clock time in milliseconds when this is called.
        sharedPreferences.edit().putLong(LAST_LOGS_SEND_TIME, System.currentTimeMillis()).apply();
    }

    public boolean wasContentDownloaded() {
        return sharedPreferences.getBoolean(CONTENT_DOWNLOADED, false);
    }

    public boolean wereCategoriesDownloaded() {
        return sharedPreferences.getBoolean(CATEGORIES_DOWNLOADED, false);
    }

    public boolean wereLogsSend() {
        // True once updateLastLogsSendTime has run at least once, because a missing timestamp
        // defaults to 0.
        return sharedPreferences.getLong(LAST_LOGS_SEND_TIME, 0) > 0;
    }
}
