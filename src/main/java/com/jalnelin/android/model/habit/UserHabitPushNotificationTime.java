/*
 * Reminder settings for a user habit: hour, minute, on/off switch and the time of the last edit in
 * epoch seconds. The no-argument constructor gives 08:00, switched off, stamped with the current
 * time. The setters store values without range checks.
 */
package com.jalnelin.android.model.habit;

public class UserHabitPushNotificationTime {

    public static final int DEFAULT_HOUR = 8;
    public static final int DEFAULT_MINUTE = 0;

    /**
     * Epoch seconds; both the default constructor and UserHabit.setPushNotificationTime divide
     * milliseconds by 1000 to produce it.
     */
    private long lastEditTimestamp;
    private int hour;
    private int minute;
    private boolean isOn;

    public UserHabitPushNotificationTime() {
        // Defaults: DEFAULT_HOUR and DEFAULT_MINUTE, reminder off, edit time now.
        this(System.currentTimeMillis() / 1000, DEFAULT_HOUR, DEFAULT_MINUTE, false);
    }

    public UserHabitPushNotificationTime(long lastEditTimestamp, int hour, int minute, boolean isOn) {
        this.lastEditTimestamp = lastEditTimestamp;
        this.hour = hour;
        this.minute = minute;
        this.isOn = isOn;
    }

    public int getHour() {
        return hour;
    }

    public boolean getIsOn() {
        return isOn;
    }

    public long getLastEditTimestamp() {
        return lastEditTimestamp;
    }

    public int getMinute() {
        return minute;
    }

    public void setIsOn(boolean on) {
        this.isOn = on;
    }

    public void setLastEditTimestamp(long lastEditTimestamp) {
        this.lastEditTimestamp = lastEditTimestamp;
    }

    /**
     * No validation, so out-of-range hours or minutes are stored as given.
     */
    public void setTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }
}
