/*
 * Rebuilds every scheduled alarm from stored data. It first clears all alarms, then sets the daily
 * tip check at the user's chosen hour and minute. Last, it sets one daily notification for each
 * habit that has a push time.
 */
package com.jalnelin.android.service.notification;

import android.content.Context;

import com.jalnelin.android.infra.scheduler.JalneLinScheduler;
import com.jalnelin.android.model.habit.UserHabit;
import com.jalnelin.android.model.habit.UserHabitPushNotificationTime;
import com.jalnelin.android.model.user.UserSettings;
import com.jalnelin.android.repository.RepositoryFactory;

import java.util.Set;

public class ScheduleAllNotifsRunnable implements Runnable {

    private Context context;

    public ScheduleAllNotifsRunnable(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // Clearing first means alarms for habits whose push time was removed do not remain after a
        // rerun.
        JalneLinScheduler.getInstance().removeAllAlarms(context);

        UserSettings userSettings = RepositoryFactory.getUserSettingsRepository(context).loadUserSettings();
        int dailyTipTime = userSettings.getDailyTipPushHour();
        int dailyTipTimeMinute = userSettings.getDailyTipPushMinute();
        JalneLinScheduler.getInstance().setCheckDailyTipNotificationEveryDay(context, dailyTipTime, dailyTipTimeMinute);

        Set<UserHabit> userHabits = RepositoryFactory.getUserRepository(context).getUserHabits();
        for (UserHabit userHabit : userHabits) {
            UserHabitPushNotificationTime pushNotificationTime = userHabit.getPushNotificationTime();
            // Habits without a push time get no alarm. For example, a push time of 8:30 schedules
            // that habit's notification every day at 8:30.
            if (pushNotificationTime != null) {
                JalneLinScheduler.getInstance().setDailyNotificationForHabit(context, pushNotificationTime.getHour(), pushNotificationTime.getMinute(), userHabit.getHabitId());
            }
        }
    }
}
