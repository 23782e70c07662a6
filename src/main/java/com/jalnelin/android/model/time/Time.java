package com.jalnelin.android.model.time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Clock helpers in the device's time zone. "Midnight" is 00:00 at the start of a day.
 */
public class Time {

    private Time() {
    }

    public static Calendar calendarToHourToday(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static Calendar calendarToHourTomorrow(int hour, int minute) {
        Calendar calendar = calendarToHourToday(hour, minute);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar;
    }

    public static int getActualHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    /**
     * The current time as ISO 8601 with the zone offset, e.g. "2024-05-01T14:30:00+0200".
     */
    public static String getActualJsonTime() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(Calendar.getInstance().getTime());
    }

    public static int getActualMinute() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    /**
     * Formats the time of day with a SimpleDateFormat pattern, e.g. "HH:mm" gives "08:05".
     */
    public static String getFormattedTime(String pattern, int hours, int minutes) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendarToHourToday(hours, minutes).getTime());
    }

    public static boolean isNotToday(long millis) {
        return !isToday(millis);
    }

    public static boolean isToday(long millis) {
        long startOfToday = startOfTodayMillis();
        return millis >= startOfToday && millis < midnightNDaysForDays(startOfToday, 1);
    }

    /**
     * Midnight at the start of the day that lies the given number of days after the given time.
     */
    public static long midnightNDaysForDays(long millis, long days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.add(Calendar.DAY_OF_MONTH, (int) days);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long midnightNDaysLater(long days) {
        return midnightNDaysForDays(System.currentTimeMillis(), days);
    }

    public static long startOfTodayMillis() {
        return midnightNDaysLater(0);
    }
}
