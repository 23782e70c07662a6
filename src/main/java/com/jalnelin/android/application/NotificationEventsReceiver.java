/*
 * Handles broadcasts that post or cancel a reminder notification, either the daily tip when the
 * habit id is 0 or a reminder for one habit. onReceive copies the habit id and an optional tag
 * from the intent extras into fields. Those fields then choose the channel, notification tag and
 * id, text, and click target. To post, it picks a habit for the image and has Glide load the
 * habit's thumbnail, falling back to a bundled icon. Only then does it check that a Firebase user
 * is signed in and that the matching setting is on, and if so it creates the channel and notifies.
 * Because the Glide callback reads the fields later, they are state shared across these steps.
 */
package com.jalnelin.android.application;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.common.collect.Sets;
import com.google.firebase.auth.FirebaseAuth;
import com.jalnelin.android.MultiProjectUtils;
import com.jalnelin.android.R;
import com.jalnelin.android.activity.authorization.AuthorizationActivity;
import com.jalnelin.android.activity.authorization.DeviceUuidFactory;
import com.jalnelin.android.activity.links.DeepLinkingResolverActivity;
import com.jalnelin.android.model.action.Action;
import com.jalnelin.android.model.event.EventFactory;
import com.jalnelin.android.model.event.EventLogger;
import com.jalnelin.android.model.habit.Habit;
import com.jalnelin.android.model.habit.UserHabit;
import com.jalnelin.android.model.habit.UserHabitPushNotificationTime;
import com.jalnelin.android.model.repository.UserRepository;
import com.jalnelin.android.model.user.UserSettings;
import com.jalnelin.android.repository.RepositoryFactory;

public class NotificationEventsReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "hc_notification_channel";
    private static final String CHANNEL_ID_FOR_HABIT_PUSH = "hc_notification_channel_for_habits";
    private static final String DAILY_NOTIFICATION_TAG = "daily.notif.tag";
    private static final int DAILY_NOTIFICATION_ID = 101;
    public static final String EXTRA_HABIT_ID = "extra.habit.id";
    /**
     * When present, this extra replaces the computed notification tag, so a cancel broadcast must
     * carry the same value as the one that posted.
     */
    public static final String EXTRA_PUSH_TAG = "extra.push.tag";

    /**
     * 0 stands for the daily tip, and any other value for a single habit's reminder.
     */
    private long habitId;
    private String tag;

    /**
     * Builds the notification for the current habit id. A click on a habit reminder opens a deep
     * link carrying the habit id; a click on the daily tip opens the authorization screen with a
     * flag saying it came from a push.
     */
    private Notification createNotification(Context context, Bitmap bitmap) {
        EventLogger.debugInfoLog("Create notif runs!");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelId())
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_lightbulb_on_outline_white_48dp)
                .setLargeIcon(bitmap)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(getNotificationText(context))
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setVibrate(new long[]{100, 100, 200, 100})
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(getChannelId());
        }

        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);

        Intent intent = habitId != 0
                ? new Intent(context, DeepLinkingResolverActivity.class).setData(Uri.parse("jalnelin://open/habit/" + String.valueOf(habitId)))
                .putExtra("from.push.notification", true)
                : new Intent(context, AuthorizationActivity.class).putExtra(AuthorizationActivity.EXTRA_PUSH_NOTIFICATION_CLICKED, true);
        taskStackBuilder.addNextIntent(intent);

        // The truncated habit id is the request code, so each habit gets its own PendingIntent and
        // the daily tip uses 0. FLAG_UPDATE_CURRENT refreshes the extras of one that already
        // exists.
        PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(Long.valueOf(habitId).intValue(), PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        return builder.build();
    }

    /**
     * Creates the channel only on Android O and later and only if no channel with that id exists,
     * so an existing channel is not rebuilt here.
     */
    private void createNotificationChannel(NotificationManager notificationManager, Context context, boolean isHabitPush) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getChannelId();

            if (notificationManager.getNotificationChannel(channelId) == null) {
                CharSequence name = context.getString(isHabitPush ? R.string.channel_name_for_habit : R.string.channel_name);
                String description = context.getString(MultiProjectUtils.getStringResourcesForId(
                        context,
                        isHabitPush ? "channel_for_habit_description" : "channel_description"
                ));
                int importance = NotificationManager.IMPORTANCE_DEFAULT;

                NotificationChannel channel = new NotificationChannel(channelId, name, importance);
                channel.setDescription(description);

                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    private String getChannelId() {
        return habitId != 0 ? CHANNEL_ID_FOR_HABIT_PUSH : CHANNEL_ID;
    }

    /**
     * Offsets the habit id from 101, so habit 7 gives 108 and the daily tip gives 101. Together
     * with getTag this forms the key that both notify and cancel use.
     */
    private int getNotificationId() {
        return DAILY_NOTIFICATION_ID + Long.valueOf(habitId).intValue();
    }

    /**
     * Returns the habit's title for a habit reminder. Any failure, such as no habit matching the
     * id so that next() throws, is logged and yields empty text.
     */
    private String getNotificationText(Context context) {
        try {
            return habitId == 0
                    ? context.getResources().getString(R.string.notificationDailyTitle)
                    : RepositoryFactory.getHabitsRepository(context).getAllHabitsById(Sets.newHashSet(habitId)).iterator().next().getTitle();
        } catch (Exception e) {
            EventLogger.logError(e);
            return "";
        }
    }

    /**
     * Without an explicit tag, habit 42 gives "daily.notif.tag.42" and the daily tip gives
     * "daily.notif.tag".
     */
    private String getTag() {
        if (this.tag != null) return this.tag;
        return habitId == 0
                ? DAILY_NOTIFICATION_TAG
                : DAILY_NOTIFICATION_TAG + "." + habitId;
    }

    /**
     * A signed-in Firebase user is required in both cases. The daily tip then needs the daily-tip
     * setting on, and a habit reminder needs a user habit whose push time exists and is switched
     * on. The user habit is looked up even for the daily tip.
     */
    private boolean notificationShouldBeDisplayed(Context context) {
        UserRepository userRepository = RepositoryFactory.getUserRepository(context);
        final UserSettings userSettings = RepositoryFactory.getUserSettingsRepository(context).loadUserSettings();
        final UserHabit userHabit = userRepository.getUserHabit(habitId);
        final UserHabitPushNotificationTime pushNotificationTime = userHabit != null ? userHabit.getPushNotificationTime() : null;
        return FirebaseAuth.getInstance().getCurrentUser() != null &&
                ((this.habitId == 0 && userSettings.isDailyTipPushEnabled()) ||
                        (this.habitId != 0 && pushNotificationTime != null && pushNotificationTime.getIsOn()));
    }

    private void removeDailyNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            notificationManager.cancel(getTag(), getNotificationId());
        }
    }

    private void sendDailyNotification(Context context) {
        int defaultImageRes = R.drawable.ic_lightbulb_on_outline_grey600_48dp;
        Habit habit;

        // When the given habit exists its thumbnail is used; otherwise, including for the daily
        // tip, the last added user habit supplies the image.
        if (habitId != 0 && RepositoryFactory.getHabitsRepository(context).getAllHabitsById(Sets.newHashSet(habitId)).iterator().hasNext()) {
            habit = RepositoryFactory.getHabitsRepository(context).getAllHabitsById(Sets.newHashSet(habitId)).iterator().next();
        } else {
            UserRepository userRepository = RepositoryFactory.getUserRepository(context);
            habit = RepositoryFactory.getHabitsRepository(context).loadLastAddedUserHabit(userRepository);
        }

        if (habit == null) {
            sendDailyNotification(context, BitmapFactory.decodeResource(context.getResources(), defaultImageRes));
        } else {
            // Glide delivers the bitmap later through one of the two callbacks, and each of them
            // continues to the display check and the notify call.
            Glide.with(context)
                    .asBitmap()
                    .load(habit.getThumbnail())
                    .apply(new RequestOptions()
                            .error(defaultImageRes)).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    // Whatever error drawable Glide passes is ignored; the bundled icon is decoded
                    // again as a bitmap for the large icon.
                    sendDailyNotification(context, BitmapFactory.decodeResource(context.getResources(), defaultImageRes));
                }

                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    sendDailyNotification(context, resource);
                }
            });
        }
    }

    private void sendDailyNotification(Context context, Bitmap image) {
        UserRepository userRepository = RepositoryFactory.getUserRepository(context);
        EventLogger eventLogger = EventFactory.createEventLogger(context);

        // The display conditions are checked only after the image is ready, so the thumbnail is
        // loaded even when no notification ends up being shown.
        if (notificationShouldBeDisplayed(context)) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                // The channel must exist before notify on Android O and later, so it is ensured
                // right before the notification is built.
                createNotificationChannel(notificationManager, context, this.habitId != 0);
                Notification notification = createNotification(context, image);
                notificationManager.notify(getTag(), getNotificationId(), notification);
                eventLogger.pushNotificationSent(new DeviceUuidFactory(context).getDeviceUuid().toString());

                // Only the daily tip records its send time; habit reminders leave it unchanged.
                if (this.habitId == 0) {
                    userRepository.updateLastPushNotificationSendTime();
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // A missing habit id extra defaults to 0 and so means the daily tip; a missing tag
            // leaves the field null, and getTag then computes one.
            this.habitId = intent.getLongExtra(EXTRA_HABIT_ID, 0);
            this.tag = intent.getStringExtra(EXTRA_PUSH_TAG);

            if (Action.SEND_DAILY_NOTIFICATION.toString().equals(intent.getAction())) {
                // Both actions run with the application context, which the delayed Glide callback
                // also uses.
                sendDailyNotification(context.getApplicationContext());
            }
            else if (Action.REMOVE_DAILY_NOTIFICATION.toString().equals(intent.getAction())) {
                removeDailyNotification(context.getApplicationContext());
            }
        }
    }

}
