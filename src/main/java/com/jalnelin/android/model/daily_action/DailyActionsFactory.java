/*
 * Exposes DailyAction's package-private constructor to other packages.
 */
package com.jalnelin.android.model.daily_action;

public class DailyActionsFactory {
    public static DailyAction createDailyAction(String dateString, long habitId) {
        return new DailyAction(dateString, habitId);
    }
}
