/*
 * Builds yyyy-MM-dd keys for days in the device's default time zone.
 */
package com.jalnelin.android.model.daily_action;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class DailyActionUtils {

    public static Set<String> getActiveKeys() {
        long millis = System.currentTimeMillis();

        // Keys run newest first: today, yesterday and the day before. Each is found by stepping
        // back whole 24-hour spans, and the LinkedHashSet keeps that order.
        return new LinkedHashSet<>(Arrays.asList(
                getDateStringFromMillis(millis),
                getDateStringFromMillis(millis - TimeUnit.DAYS.toMillis(1)),
                getDateStringFromMillis(millis - TimeUnit.DAYS.toMillis(2))));

    }

    public static String getDateStringFromMillis(long millis) {
        // Locale.US fixes the digit form regardless of the device locale.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }
}
