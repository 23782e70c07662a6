/*
 * Pairs a habit id with a yyyy-MM-dd day string.
 */
package com.jalnelin.android.model.daily_action;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DailyAction {

    private String date;
    private long habitId;

    DailyAction(String date, long habitId) {
        this.date = date;
        this.habitId = habitId;
    }

    public String getDate() {
        return date;
    }

    public long getHabitId() {
        return habitId;
    }

    public long getStartMillis() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        ParsePosition pos = new ParsePosition(0);
        // The string is parsed in the device's default time zone, so the result is local midnight.
        // Text that does not parse makes parse return null and getTime throw.
        return sdf.parse(date, pos).getTime();
    }
}
