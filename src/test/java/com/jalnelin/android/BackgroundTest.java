/*
 * Drives the app end to end under Robolectric. Reminders are checked by firing the daily alarms
 * held by the shadow AlarmManager and reading the posted notifications. Deep links are checked by
 * starting DeepLinkingResolverActivity and following the activity it starts. Sync is checked by
 * running the requested FirebaseService starts, changing the remote state, wiping local data and
 * restoring it through ContentRestoreActivity. The helpers that trigger work let the looper and
 * worker threads run before the asserts read the results.
 */
package com.jalnelin.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.jalnelin.android.activity.authorization.AuthorizationActivity;
import com.jalnelin.android.activity.content.ContentRestoreActivity;
import com.jalnelin.android.activity.habit_summary.MainUserActivity;
import com.jalnelin.android.activity.links.DeepLinkingResolverActivity;
import com.jalnelin.android.activity.util.AbstractJalneLinActivity;
import com.jalnelin.android.activity.verification.VerificationActivity;
import com.jalnelin.android.application.JalneLinApplication;
import com.jalnelin.android.model.habit.HabitFactory;
import com.jalnelin.android.model.habit.UserHabit;
import com.jalnelin.android.model.repository.UserRepository;
import com.jalnelin.android.model.user.UserSettings;
import com.jalnelin.android.repository.RepositoryFactory;
import com.jalnelin.android.service.firebase.FirebaseService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reminders, deep links and the sync of the app state with the database stand-in. */
public class BackgroundTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read through shadowOf to see what has been posted, and cleared directly with cancelAll.
     */
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /** Fires the daily alarm set for the habit id (0: the daily tip). */
    private void fireAlarm(long habitId) throws Exception {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Only repeating daily alarms count, and the habit id is read from the intent saved in
            // the PendingIntent. The default of -1 keeps alarms without the extra from matching 0,
            // the tip's id.
            if (alarm.interval == AlarmManager.INTERVAL_DAY
                    && shadowOf(alarm.operation).getSavedIntent().getLongExtra("extra.habit.id", -1) == habitId) {
                // send runs the PendingIntent as the alarm going off would; the run after the loop
                // lets the resulting work finish.
                alarm.operation.send();
            }
        }
        AppRun.run(1000);
    }

    private Activity open(Uri link) throws Exception {
        Activity resolver = AppRun.start(new Intent(Intent.ACTION_VIEW, link).setClass(app, DeepLinkingResolverActivity.class));
        // The resolver finishes right after dispatching. AppRun.next then starts the activity it
        // launched, or gives null when it launched none.
        assertTrue(resolver.isFinishing());
        return AppRun.next(resolver, 100);
    }

    /**
     * A user habit with its reminder at hour:minute, switched on; for example, (101, 9, 30) means
     * 09:30.
     */
    private UserHabit userHabit(long id, int hour, int minute) {
        UserHabit userHabit = HabitFactory.createUserHabit(id);
        userHabit.setPushNotificationTime(hour, minute);
        userHabit.setPushNotificationOn(true);
        return userHabit;
    }

    @Test
    public void habitReminderPostsItsNotificationWhoseTapOpensTheHabitAndLinksOpenTheirTarget() throws Exception {
        AppRun.toMainScreen();
        // Stored before initSchedulers is called, so the alarm that fireAlarm(101) looks for is
        // set from this habit.
        RepositoryFactory.getUserRepository(app).addUserHabits(new HashSet<>(Arrays.asList(userHabit(101, 9, 30))));
        ((JalneLinApplication) app).initSchedulers();
        AppRun.run(300);
        fireAlarm(101);

        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        // The reminder carries the same habit title that its page shows later in this test.
        assertEquals("Plan tomorrow tonight", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(Uri.parse("jalnelin://open/habit/101"), tap.getData());
        // The tap is replayed by opening the saved link through the resolver, which routes a habit
        // link to the main screen; that screen then starts the habit's page.
        Activity target = open(tap.getData());
        assertTrue(target instanceof MainUserActivity);
        Activity page = AppRun.next(target, 500);
        assertTrue(page instanceof VerificationActivity);
        assertTrue(AppRun.texts(page).contains("Plan tomorrow tonight"));

        // A book link reaches its target with the book id in extra.show.book.id.
        assertEquals(2, open(Uri.parse("jalnelin://open/book/2")).getIntent().getLongExtra("extra.show.book.id", 0));
        // A link with no path, an unknown book id, a non-numeric habit id or an unknown kind all
        // land on AuthorizationActivity. The link itself is the failure message.
        for (String bad : new String[]{"jalnelin://open", "jalnelin://open/book/999", "jalnelin://open/habit/x", "jalnelin://open/chapter/11"}) {
            assertTrue(bad, open(Uri.parse(bad)) instanceof AuthorizationActivity);
        }
    }

    @Test
    public void dailyTipStaysSilentWhenSwitchedOff() throws Exception {
        // Signs up without going through the screens, so only the settings and the schedulers
        // decide whether the tip is posted.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("tip" + System.nanoTime() + "@example.com", "secret1");
        // The first argument is the daily-tip switch, the same value the sync test later reads
        // back through isDailyTipPushEnabled.
        RepositoryFactory.getUserSettingsRepository(app).saveUserSettings(new UserSettings(true, 8, 0));
        ((JalneLinApplication) app).initSchedulers();
        AppRun.run(300);
        fireAlarm(0);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // The alarm stays scheduled and only the setting changes. The silent second fire therefore
        // shows that the switch is read when the alarm goes off.
        notifications.cancelAll();
        RepositoryFactory.getUserSettingsRepository(app).saveUserSettings(new UserSettings(false, 8, 0));
        fireAlarm(0);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    /** Runs the FirebaseService starts the app asked for, as the system would. */
    private void runFirebaseService() throws Exception {
        // Drains every queued service start. Starts for other services are dropped, and each
        // FirebaseService intent gets a fresh service created and one start command, with flags 0
        // and start id 1.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(FirebaseService.class.getName())) {
                Robolectric.buildService(FirebaseService.class, intent).create().startCommand(0, 1);
            }
        }
        // Lets the service's writes reach the database before the test reads them back.
        AppRun.run(1500);
    }

    @Test
    public void appStateWrittenToTheDatabaseIsReadBackByTheListenerAndTheRestore() throws Exception {
        AbstractJalneLinActivity main = (AbstractJalneLinActivity) AppRun.toMainScreen();
        UserRepository users = RepositoryFactory.getUserRepository(app);
        UserHabit inProgress = userHabit(101, 9, 30);
        inProgress.setUserNote("after dinner");
        users.addUserHabits(new HashSet<>(Arrays.asList(inProgress, HabitFactory.createUserHabit(102))));
        // Opens habit 102's page in its actions view. completedAt, taken just before the tap,
        // bounds the completion timestamp checked after the restore.
        Activity page = AppRun.start(new Intent(app, VerificationActivity.class)
                .putExtra("extra.swap.habit.id", 102L).putExtra("extra.content.type", "actions"));
        long completedAt = System.currentTimeMillis() / 1000;
        page.findViewById(R.id.iCompletedItButton).performClick();
        // The tip is switched off so the restore can show that settings come back too.
        RepositoryFactory.getUserSettingsRepository(app).saveUserSettings(new UserSettings(false, 8, 0));
        // Queues the app-state upload, which runFirebaseService then carries out.
        main.sendUserAppStateToFirebase(false);
        runFirebaseService();

        // Another device extends premium: the main screen's listener takes it over.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The remote value is in seconds and the account keeps milliseconds, so 2000000000 reads
        // back as 2000000000000.
        FirebaseDatabase.getInstance().getReference("user_app_state").child(uid).child("premiumExpirationDate").setValue(2000000000L);
        AppRun.run(300);
        assertEquals(2000000000000L, users.loadUserAccount().getPremiumExpirationDate());

        // Local data is wiped, so every value asserted next must come from the restore.
        main.getSignedInUser().clearAllData();
        assertNull(users.getUserHabit(101));
        AppRun.start(new Intent(app, ContentRestoreActivity.class));
        AppRun.run(2500);
        UserHabit restored = users.getUserHabit(101);
        assertEquals("after dinner", restored.getUserNote());
        assertEquals(9, restored.getPushNotificationTime().getHour());
        assertEquals(30, restored.getPushNotificationTime().getMinute());
        assertTrue(restored.getPushNotificationTime().getIsOn());
        // The stored timestamp is in milliseconds. Dividing by 1000 compares in seconds, allowing
        // up to 2 seconds between the tap and the record.
        long restoredAt = users.getCompletedHabit(102).getTimestamp() / 1000;
        assertTrue(restoredAt + " " + completedAt, restoredAt >= completedAt && restoredAt <= completedAt + 2);
        assertFalse(RepositoryFactory.getUserSettingsRepository(app).loadUserSettings().isDailyTipPushEnabled());
        assertEquals(2000000000000L, users.loadUserAccount().getPremiumExpirationDate());
    }
}
