/*
 * Robolectric tests of the main screen and the screens it opens. They cover the tab pager, the
 * daily welcome dialog, the user's habit list, the discover and category book cards, book deep
 * links, search, settings, the avatar permission flow and the rate prompt. Each test starts the
 * main screen through AppRun. The tests then use the helpers here: tap clicks and runs 500 ms,
 * dialogsWith counts shown dialogs that hold a given view, and shown looks up a fragment by its
 * tag. One test swaps the RxJava and RxAndroid plugins and resets them in finally, so that the
 * swap does not reach other tests.
 */
package com.jalnelin.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.jalnelin.android.activity.about.AboutActivity;
import com.jalnelin.android.activity.authorization.AuthorizationActivity;
import com.jalnelin.android.activity.books_selection.BookDetailsFragment;
import com.jalnelin.android.activity.books_selection.CategoryBooksFragment;
import com.jalnelin.android.activity.habit_summary.MainUserActivity;
import com.jalnelin.android.activity.habit_summary.SearchFragment;
import com.jalnelin.android.activity.habit_summary.SettingsFragment;
import com.jalnelin.android.activity.habit_summary.YourListFragment;
import com.jalnelin.android.activity.links.DeepLinkingResolverActivity;
import com.jalnelin.android.activity.user_profile.UserProfileFragment;
import com.jalnelin.android.activity.verification.VerificationActivity;
import com.jalnelin.android.model.rate.UserRate;
import com.jalnelin.android.repository.RepositoryFactory;
import com.jalnelin.android.user.UserFactory;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {
    /**
     * Clicks and then runs 500 ms so that the click's effects are visible to the next assertion.
     */
    private static void tap(View view) throws Exception {
        view.performClick();
        AppRun.run(500);
    }

    /**
     * Counts, over every dialog shown so far in the test, those that contain viewId, so a count of
     * 1 means the dialog appeared once, not twice.
     */
    private static int dialogsWith(int viewId) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += d.findViewById(viewId) != null ? 1 : 0;
        }
        return n;
    }

    /**
     * Fragment in the activity's support fragment manager under the given tag, or null.
     */
    private static Fragment shown(Activity a, String tag) {
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void mainScreenPagesMenuAndDailyWelcomeOnce() throws Exception {
        Activity a = AppRun.toMainScreen();
        AppRun.run(1000);
        ViewPager pager = a.findViewById(R.id.hsFragmentsContainer);
        // The pager opens on page 1, the books page.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(AppRun.texts(a).contains("Single-task for 25 minutes"));
        // resume runs the schedulers: the daily tip alarm is set
        assertNotNull(shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        // Tabs take clicks on the parent of their icons, not on the icons themselves.
        tap((View) a.findViewById(R.id.hsHomeButtonImageView).getParent());
        assertEquals(0, pager.getCurrentItem());
        tap((View) a.findViewById(R.id.hsPathwaysButtonImageView).getParent());
        assertEquals(2, pager.getCurrentItem());
        tap((View) a.findViewById(R.id.hsBooksButtonImageView).getParent());
        assertEquals(1, pager.getCurrentItem());
        // The welcome dialog with doneButton has been shown once.
        assertEquals(1, dialogsWith(R.id.doneButton));
        AppRun.resume(a);
        // Another resume must not show a second welcome dialog.
        assertEquals(1, dialogsWith(R.id.doneButton));
    }

    @Test
    public void myHabitsWelcomePanelThenAddedHabitShownAndOpened() throws Exception {
        Activity a = AppRun.toMainScreen();
        tap((View) a.findViewById(R.id.hsHomeButtonImageView).getParent());
        // With no habits yet, the welcome panel is visible.
        assertTrue(a.findViewById(R.id.welcomeToSkillMentorPanel).isShown());
        RepositoryFactory.getUserRepository(a).loadAllUserHabits().addUserHabit(101L);
        // as exploration hands the added habit back to the main screen
        AppRun.newIntent(a, new Intent(a, MainUserActivity.class).putExtra(MainUserActivity.EXTRA_ADDED_HABIT_ID, 101L));
        ViewPager pager = a.findViewById(R.id.hsFragmentsContainer);
        // The added habit id switches the pager to page 0.
        assertEquals(0, pager.getCurrentItem());
        Fragment list = ((FragmentActivity) a).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof YourListFragment).findFirst().get();
        // The list fragment receives the added habit id in its arguments.
        assertEquals(101L, list.getArguments().getLong(MainUserActivity.EXTRA_ADDED_HABIT_ID));
        assertFalse(a.findViewById(R.id.welcomeToSkillMentorPanel).isShown());
        assertTrue(AppRun.texts(a).contains("Plan tomorrow tonight"));
        // Clicking the habit row tagged 101L must open its habit page with that id.
        tap(a.findViewById(R.id.hsHabitsList).findViewWithTag(101L));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VerificationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(101L, next.getLongExtra("extra.swap.habit.id", 0));
    }

    @Test
    public void discoverBookCardOpensDetailsAndCategoryItsBooks() throws Exception {
        Activity a = AppRun.toMainScreen();
        AppRun.run(1000);
        // The shared element enter transition is set to the platform's short animation time.
        assertEquals(a.getResources().getInteger(android.R.integer.config_shortAnimTime),
                a.getWindow().getSharedElementEnterTransition().getDuration());
        // Book cards are tagged by book id as a Long.
        tap(a.findViewById(R.id.categories_container).findViewWithTag(2L));
        // Details are added under the tag "tag"; the category screen below reuses the same tag.
        BookDetailsFragment details = (BookDetailsFragment) shown(a, "tag");
        assertEquals(2L, details.getArguments().getLong("extra.book.id"));
        a.onBackPressed();
        AppRun.run(500);
        // Category cards are tagged by a String key, not an id.
        tap(a.findViewById(R.id.categories_container).findViewWithTag("planning"));
        View category = ((CategoryBooksFragment) shown(a, "tag")).getView();
        assertEquals("Planning", ((TextView) category.findViewById(R.id.title)).getText().toString());
        // The planning category lists book 2 and not book 1.
        assertNotNull(category.findViewWithTag(2L));
        assertNull(category.findViewWithTag(1L));
    }

    @Test
    public void discoverLeftBeforeItsSkillsArriveBuildsNothing() throws Exception {
        AppRun.toMainScreen();
        TestScheduler mainThread = new TestScheduler();
        List<Throwable> errors = new ArrayList<>();
        // Main-thread work now waits in the TestScheduler until triggerActions, and errors are
        // collected in the list.
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> mainThread);
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            ActivityController<MainUserActivity> second = Robolectric.buildActivity(MainUserActivity.class).setup();
            second.pause().stop().destroy();
            // Gives background loads 500 ms to finish after the activity is destroyed.
            Thread.sleep(500);
            mainThread.triggerActions();
            assertTrue(errors.toString(), errors.isEmpty());
        } finally {
            // Restores the default schedulers and error handler even when the assertion fails.
            RxAndroidPlugins.reset();
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void bookLinkOpensTheBookDetails() throws Exception {
        AppRun.toMainScreen();
        Activity resolver = AppRun.start(new Intent(Intent.ACTION_VIEW, Uri.parse("jalnelin://open/book/1"),
                RuntimeEnvironment.getApplication(), DeepLinkingResolverActivity.class));
        Activity a = AppRun.next(resolver, 200);
        AppRun.run(2000);
        assertTrue(a instanceof MainUserActivity);
        // The main screen shows the details itself without starting another activity.
        assertNull(shadowOf(a).getNextStartedActivity());
        BookDetailsFragment details = (BookDetailsFragment) shown(a, "tag");
        assertEquals(1L, details.getArguments().getLong("extra.book.id"));
        // The book extra is removed from the intent once used.
        assertFalse(a.getIntent().hasExtra(MainUserActivity.EXTRA_SHOW_BOOK_ID));
        // a link reaching the running main screen comes through onNewIntent
        a.onBackPressed();
        // A second book id delivered to the running screen replaces the details with book 2.
        AppRun.newIntent(a, new Intent(a, MainUserActivity.class).putExtra(MainUserActivity.EXTRA_SHOW_BOOK_ID, 2L));
        AppRun.run(1000);
        assertEquals(2L, shown(a, "tag").getArguments().getLong("extra.book.id"));
    }

    @Test
    public void searchFiltersBooksAndHabitsAndShowsTrends() throws Exception {
        Activity a = AppRun.toMainScreen();
        AppRun.run(1000);
        tap(a.findViewById(R.id.search_image_view));
        AppRun.run(1000);
        SearchFragment search = (SearchFragment) shown(a, "SearchFragment");
        // Before any query the trends are listed, including "weekly review".
        assertTrue(AppRun.texts(a).contains("weekly review"));
        ((SearchView) search.getView().findViewById(R.id.booksSearchView)).setQuery("quiet", false);
        AppRun.run(1000);
        assertFalse(search.getView().findViewById(R.id.trends).isShown());
        View results = search.getView().findViewById(R.id.categories_container);
        // "quiet" leaves out book 2 and keeps book 1, "The Quiet Morning".
        assertNull(results.findViewWithTag(2L));
        assertTrue(AppRun.texts(a).contains("The Quiet Morning"));
        tap(results.findViewWithTag(1L));
        // Details opened from search use their own fragment tag.
        assertEquals(1L, shown(a, "book_details_activitt_from_search").getArguments().getLong("extra.book.id"));
    }

    @Test
    public void settingsNameDailyTipAboutAndLogout() throws Exception {
        Activity a = AppRun.toMainScreen();
        tap((View) a.findViewById(R.id.hsHomeButtonImageView).getParent());
        tap(a.findViewById(R.id.settings_image_view));
        SettingsFragment settings = (SettingsFragment) shown(a, "findThisFragment");
        View v = settings.getView();
        assertTrue(AppRun.texts(a).contains(FirebaseAuth.getInstance().getCurrentUser().getEmail()));

        tap(v.findViewById(R.id.sfNameTypeDetailLabel));
        // The name dialog is the latest one shown after the tap.
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.editTextDialogUserInput)).setText("Ada");
        tap(((androidx.appcompat.app.AlertDialog) nameDialog).getButton(Dialog.BUTTON_POSITIVE));
        assertEquals("Ada", ((TextView) v.findViewById(R.id.sfNameTypeDetailLabel)).getText().toString());

        SwitchCompat dailyTip = v.findViewById(R.id.saDailyReminderSwitch);
        boolean was = dailyTip.isChecked();
        tap(dailyTip);
        // Toggling the switch must store the inverted daily tip setting.
        assertEquals(!was, RepositoryFactory.getUserSettingsRepository(a).loadUserSettings().isDailyTipPushEnabled());
        tap(v.findViewById(R.id.sfRemindMeTime));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        tap(picker.getButton(Dialog.BUTTON_POSITIVE));
        // Picking 7:30 stores hour 7.
        assertEquals(7, RepositoryFactory.getUserSettingsRepository(a).loadUserSettings().getDailyTipPushHour());

        tap(v.findViewById(R.id.sfAboutButton));
        assertEquals(AboutActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts a notification so that logout can be checked to cancel it.
        nm.notify("push-notification", 101, new Notification());
        tap(v.findViewById(R.id.sfLogout));
        tap(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE));
        assertEquals(AuthorizationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Logout opens the sign-in screen, finishes the main screen, signs the user out and leaves
        // no notifications.
        assertTrue(a.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void avatarPermissionIsAskedAgainAfterADenialAndAPickWithoutAFileKeepsTheAvatar() throws Exception {
        Activity a = AppRun.toMainScreen();
        tap((View) a.findViewById(R.id.hsHomeButtonImageView).getParent());
        UserProfileFragment profile = new UserProfileFragment();
        ((FragmentActivity) a).getSupportFragmentManager().beginTransaction().add(R.id.main_layout, profile).commitNow();
        // the user denied storage once, so a rationale is due
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        // A long press on the photo asks for the write permission.
        profile.getView().findViewById(R.id.user_photo_image_view).performLongClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        tap(profile.getView().findViewById(R.id.settings_image_view));
        View settings = shown(a, "findThisFragment").getView();
        tap(settings.findViewById(R.id.sfAvatarTypeLabel));
        // The avatar setting asks for the read permission while it is not granted.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(settings.findViewById(R.id.sfAvatarTypeLabel));
        // With read granted, the same tap starts an ACTION_PICK for a result.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // a provider that gives no file for the picked image
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos.example/1")));
        // A pick that yields no file leaves the stored avatar path empty.
        assertEquals("", UserFactory.createUserDetails(a).getUserAvatarPath(a));
    }

    @Test
    public void ratePromptRuleAndLowRatingAsksForFeedback() throws Exception {
        long now = System.currentTimeMillis();
        long day = TimeUnit.DAYS.toMillis(1);
        // With the first time 1 day back there is no prompt, and at 4 days back there is one.
        assertFalse(new UserRate(now - day, 0, false).shouldAskUserToRate());
        assertTrue(new UserRate(now - 4 * day, 0, false).shouldAskUserToRate());
        // A nonzero second time 1 day back suppresses the prompt, and one 8 days back allows it.
        assertFalse(new UserRate(now - 30 * day, now - day, false).shouldAskUserToRate());
        assertTrue(new UserRate(now - 30 * day, now - 8 * day, false).shouldAskUserToRate());
        // A true third argument suppresses the prompt even when the times would allow it.
        assertFalse(new UserRate(now - 30 * day, 0, true).shouldAskUserToRate());

        AppRun.toMainScreen();
        // Keeps the last shown dialog that holds the rating bar.
        Dialog rate = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            rate = d.findViewById(R.id.app_rating_bar) != null ? d : rate;
        }
        ((RatingBar) rate.findViewById(R.id.app_rating_bar)).setRating(3);
        tap(rate.findViewById(R.id.sendRateButton));
        // A rating of 3 leads to one feedback dialog and records that the user has rated.
        assertEquals(1, dialogsWith(R.id.sendFeedbackButton));
        assertTrue(RepositoryFactory.getAppRateRepository(rate.getContext()).hasUserRated());
    }
}
