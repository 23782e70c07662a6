/*
 * Holds the daily tip reminder as a flag plus an hour and minute. The mutators only change fields,
 * so a caller must store the object again for a change to last.
 */
package com.jalnelin.android.model.user;

/**
 * The daily tip reminder: on or off, and its time of day. Stored as Gson JSON by
 * UserSettingsRepository.
 */
public class UserSettings {

    /**
     * Gson writes these field names as the JSON keys, so renaming a field makes values stored
     * under the old name unreadable.
     */
    private boolean dailyTipPushEnabled;
    private int dailyTipPushHour;
    private int dailyTipPushMinute;

    public UserSettings(boolean dailyTipPushEnabled, int dailyTipPushHour, int dailyTipPushMinute) {
        this.dailyTipPushEnabled = dailyTipPushEnabled;
        this.dailyTipPushHour = dailyTipPushHour;
        this.dailyTipPushMinute = dailyTipPushMinute;
    }

    /**
     * Only the flag changes. The time stays, so enabling again brings back the previous hour and
     * minute.
     */
    public void disableDailyTipNotification() {
        dailyTipPushEnabled = false;
    }

    public void enableDailyTipNotification() {
        dailyTipPushEnabled = true;
    }

    public int getDailyTipPushHour() {
        return dailyTipPushHour;
    }

    public int getDailyTipPushMinute() {
        return dailyTipPushMinute;
    }

    public boolean isDailyTipPushEnabled() {
        return dailyTipPushEnabled;
    }

    /**
     * No range check is made, so out-of-range values such as 25 or 70 are stored as given.
     */
    public void updatePushTime(int hour, int minute) {
        dailyTipPushHour = hour;
        dailyTipPushMinute = minute;
    }
}
