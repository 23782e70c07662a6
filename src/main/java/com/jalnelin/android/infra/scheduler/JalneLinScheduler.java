/*
 * Runs background work and sets daily notification alarms from one place. A lazily created
 * singleton owns a single-thread executor that runs the download, event-sending, promo-code and
 * notification-scheduling runnables one at a time, in submission order. Daily notifications are
 * repeating AlarmManager alarms that broadcast SEND_DAILY_NOTIFICATION to
 * NotificationEventsReceiver. There is one alarm per habit plus a general daily tip alarm, and
 * each is keyed by its own PendingIntent request code. Subscription checks go through
 * FirebaseJobDispatcher instead, as a one-off job that waits for a network.
 */
package com.jalnelin.android.infra.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.jalnelin.android.application.NotificationEventsReceiver;
import com.jalnelin.android.model.action.Action;
import com.jalnelin.android.model.event.EventFactory;
import com.jalnelin.android.model.event.EventLogger;
import com.jalnelin.android.model.habit.UserHabit;
import com.jalnelin.android.model.habit.UserHabitPushNotificationTime;
import com.jalnelin.android.model.repository.EventRepository;
import com.jalnelin.android.model.time.Time;
import com.jalnelin.android.repository.JalneLinRepository;
import com.jalnelin.android.repository.RepositoryFactory;
import com.jalnelin.android.service.content.BooksAndHabitsDownloadRunnable;
import com.jalnelin.android.service.content.OnDownloadListener;
import com.jalnelin.android.service.event.EventsSenderRunnable;
import com.jalnelin.android.service.iab.VerifySubscription;
import com.jalnelin.android.service.notification.ScheduleAllNotifsRunnable;
import com.jalnelin.android.service.promo_code.PromoCodeRequestListener;
import com.jalnelin.android.service.promo_code.PromoCodeRunnable;
import com.jalnelin.android.user.UserDetails;
import com.jalnelin.android.user.UserFactory;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Define all Schedule and direct-call tasks here such as periodic servers calls, local heavy operations and etc.
 */

public class JalneLinScheduler {

    /**
     * Base tag for notification broadcasts; per-habit alarms append a dash and the habit id.
     */
    private static final String PUSH_NOTIFICATION = "push-notification";
    /**
     * Job tag used both to cancel an earlier subscription check and to name the new one.
     */
    private static final String VERIFY_SUBSCRIPTION = "verify-subscription";

    private static JalneLinScheduler instance;
    /**
     * There is only one worker thread, so a long download delays every runnable queued after it.
     */
    private ExecutorService executorService;

    private JalneLinScheduler() {
        executorService = Executors.newSingleThreadExecutor();
    }

    public static JalneLinScheduler getInstance() {
        if (instance == null) {
            instance = new JalneLinScheduler();
        }
        return instance;
    }

    private AlarmManager getAlarmManger(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Builds the broadcast with request code 0 and no extras. PendingIntent matching ignores
     * extras, and an enum's toString equals its name here, so this resolves to the same
     * PendingIntent as the daily tip alarm, whose id is 0.
     */
    private PendingIntent getDailyNotificationPendingIntent(Context context, int flag) {
        Intent intent =
                new Intent(context, NotificationEventsReceiver.class).setAction(Action.SEND_DAILY_NOTIFICATION.toString());
        return PendingIntent.getBroadcast(context, 0, intent, flag);
    }

    /**
     * Cancels the alarm first and then the PendingIntent itself, so the old PendingIntent is no
     * longer active afterwards.
     */
    private void cancelAlarm(Context context, PendingIntent pendingIntent) {
        getAlarmManger(context).cancel(pendingIntent);
        pendingIntent.cancel();
    }

    /**
     * Removes only the alarm with request code 0, which is the daily tip alarm; per-habit alarms
     * use their habit id as request code and are left in place.
     */
    public void removeAllAlarms(Context context) {
        cancelAlarm(context, getDailyNotificationPendingIntent(context, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public void scheduleAllNotifsRunnable(Context context) {
        ScheduleAllNotifsRunnable scheduleAllNotifsRunnable = new ScheduleAllNotifsRunnable(context);
        executorService.execute(scheduleAllNotifsRunnable);
    }

    /**
     * @param context applicationContext
     */
    public void scheduleDownloadBooksAndHabits(Context context, boolean onlyCategories, OnDownloadListener onDownloadListener) {
        // A new EventLogger is built for each download and handed to the runnable.
        EventLogger eventLogger = EventFactory.createEventLogger(context);
        BooksAndHabitsDownloadRunnable downloadBooksAndHabitsRunnable =
                new BooksAndHabitsDownloadRunnable(eventLogger, context, onlyCategories, onDownloadListener);
        executorService.execute(downloadBooksAndHabitsRunnable);
    }

    public void schedulePromoCodeRequest(Context context, @NonNull String promoCode, PromoCodeRequestListener promoCodeRequestListener) {
        PromoCodeRunnable promoCodeRunnable = new PromoCodeRunnable(context, promoCode, promoCodeRequestListener);
        executorService.execute(promoCodeRunnable);
    }

    /**
     * @param context applicationContext
     */
    public void scheduleSendEvents(Context context) {
        // Repositories and user details are looked up on the calling thread, before the runnable
        // is queued.
        EventRepository eventRepository = RepositoryFactory.getEventRepository(context);
        JalneLinRepository jalneLinRepository = RepositoryFactory.getJalneLinRepository(context);
        UserDetails userDetails = UserFactory.createUserDetails(context);

        EventsSenderRunnable sendEventsRunnable =
                new EventsSenderRunnable(eventRepository, jalneLinRepository, userDetails, context);
        executorService.execute(sendEventsRunnable);
    }

    /**
     * A null id selects the general daily tip alarm rather than a habit alarm.
     */
    public void setCheckDailyTipNotificationEveryDay(Context context, int hour, int minute) {
        setDailyNotificationForHabit(context, hour, minute, null);
    }

    /**
     * A null id means the daily tip: the tag stays PUSH_NOTIFICATION and id becomes 0, so request
     * code 0 is used. Any other id gets its own request code and a tag such as
     * push-notification-42. If pushCanBeScheduled refuses, the same PendingIntent is cancelled
     * instead, which turns off an alarm that was enabled earlier.
     */
    public void setDailyNotificationForHabit(Context context, int hour, int minute, Long id) {
        String tag;
        if (id != null) {
            tag = PUSH_NOTIFICATION + "-" + id;
        } else {
            tag = PUSH_NOTIFICATION;
            id = 0L;
        }
        Intent intent = new Intent(context, NotificationEventsReceiver.class)
                .setAction(Action.SEND_DAILY_NOTIFICATION.name())
                .putExtra(NotificationEventsReceiver.EXTRA_HABIT_ID, id)
                .putExtra(NotificationEventsReceiver.EXTRA_PUSH_TAG, tag);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a
        // rescheduled alarm carries the current tag and id. intValue keeps only the low 32 bits of
        // the id.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id.intValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (pushCanBeScheduled(context, id)) {
            Calendar calendar;
            // True when the current time is at or past hour:minute, and then the first alarm goes
            // to tomorrow. With hour 9 and minute 30: at 9:45 the hours match and 45 >= 30, so
            // tomorrow; at 9:10 it is today; at 10:00 the hour alone is past, so tomorrow; at
            // exactly 9:30 it is tomorrow.
            if (Time.getActualHour() >= hour && (Time.getActualHour() != hour || Time.getActualMinute() >= minute)) {
                calendar = Time.calendarToHourTomorrow(hour, minute);
            } else {
                calendar = Time.calendarToHourToday(hour, minute);
            }
            // A start time that is not positive is logged as an error, and no alarm is set.
            if (calendar.getTimeInMillis() > 0) {
                // Repeats every INTERVAL_DAY from the first trigger, and RTC_WAKEUP wakes the
                // device at that wall-clock time.
                getAlarmManger(context).setRepeating(
                        AlarmManager.RTC_WAKEUP,
                        calendar.getTimeInMillis(),
                        AlarmManager.INTERVAL_DAY,
                        pendingIntent);
                String message = "Daily notification scheduler was enabled. TAG: " + tag;
                // id is 0 here only for the daily tip, so this message marks per-habit alarms.
                if (id != 0) {
                    message = "Daily notification per habit scheduler was enabled. TAG: " + tag;
                }
                EventLogger.debugInfoLog(message);
            } else {
                EventLogger.logError(new RuntimeException("Daily notification schedule failure. Start time is less then zero"));
            }
        } else {
            cancelAlarm(context, pendingIntent);
        }
    }

    /**
     * For a habit id, the habit must exist and have a push time that is switched on; a missing
     * habit is logged and gives false. Id 0 falls back to the user's daily tip setting.
     */
    private boolean pushCanBeScheduled(Context context, long id) {
        if (id != 0) {
            UserHabit userHabit = RepositoryFactory.getUserRepository(context).getUserHabit(id);
            if (userHabit != null) {
                UserHabitPushNotificationTime pushNotificationTime = userHabit.getPushNotificationTime();
                return pushNotificationTime != null && pushNotificationTime.getIsOn();
            } else {
                EventLogger.logError(new RuntimeException("No user habit with id: " + id));
                return false;
            }
        }
        return RepositoryFactory.getUserSettingsRepository(context).loadUserSettings().isDailyTipPushEnabled();
    }

    /**
     * Runs the subscription check once, as soon as any network connection is available
     *
     * @param context application context
     */
    public void verifySubscriptionIsActive(Context context) {
        // Any pending job with the same tag is cancelled first, so a repeated call replaces the
        // pending check rather than adding another.
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        dispatcher.cancel(VERIFY_SUBSCRIPTION);
        Job dailyJob = dispatcher.newJobBuilder()
                .setService(VerifySubscription.class)
                .setTag(VERIFY_SUBSCRIPTION)
                .setRecurring(false)
                .setReplaceCurrent(false)
                .setTrigger(Trigger.NOW)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setConstraints(Constraint.ON_ANY_NETWORK)
                .build();
        // mustSchedule throws instead of returning a failure code when the driver cannot schedule
        // the job.
        dispatcher.mustSchedule(dailyJob);
    }

}
