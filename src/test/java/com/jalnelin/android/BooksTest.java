/*
 * Exercises the book and habit screens the way a user would. Helpers find views by tag or visible
 * text, tap the nearest clickable ancestor, and follow started activities with AppRun, while
 * repository calls set up or check the stored state. Each test reaches the main screen through
 * AppRun.toMainScreen, so the books, chapters and habits asserted are the content served by
 * ApiServer. Most steps end with a timed run of the looper and worker threads, and assertions read
 * state only after it.
 */
package com.jalnelin.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import com.google.android.material.tabs.TabLayout;
import com.jalnelin.android.activity.books_selection.BookChapterExplorationActivity;
import com.jalnelin.android.activity.books_selection.BookHabitPresenterFactory;
import com.jalnelin.android.activity.evaluation.EvaluationQuestionsActivity;
import com.jalnelin.android.activity.exploration.BookHabitsExplorationActivity;
import com.jalnelin.android.activity.habit_summary.MainUserActivity;
import com.jalnelin.android.activity.userHabits.UserOwnHabitsActivity;
import com.jalnelin.android.activity.verification.VerificationActivity;
import com.jalnelin.android.model.evaluation.EvaluationResult;
import com.jalnelin.android.model.habit.Habit;
import com.jalnelin.android.model.habit.UserHabit;
import com.jalnelin.android.model.habit.util.HabitUtils;
import com.jalnelin.android.model.repository.UserRepository;
import com.jalnelin.android.repository.RepositoryFactory;
import com.jalnelin.android.service.firebase.FirebaseService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stubs.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BooksTest extends AppTest {
    private static Application ctx() {
        return RuntimeEnvironment.getApplication();
    }

    private static UserRepository users() {
        return RepositoryFactory.getUserRepository(ctx());
    }

    /**
     * Matches a view of the given type whose tag equals the key or, for a TextView, whose text
     * equals it. A Long key such as 1L matches the book card carrying that id as its tag.
     */
    private static View find(View v, Object tagOrText, Class<?> type) {
        return AppRun.find(v, f -> type.isInstance(f) && (tagOrText.equals(f.getTag())
                || f instanceof TextView && tagOrText.equals(((TextView) f).getText().toString())));
    }

    /** Taps what a user sees under the given text (the nearest clickable view holding it). */
    private static void tap(Activity a, String label) throws Exception {
        // The label must be shown and sit under a clickable view. find gives null for an unshown
        // label, and the loop below then throws.
        View v = find(a.getWindow().getDecorView(), label, TextView.class);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppRun.run(500);
    }

    private static Activity openBook(long bookId) throws Exception {
        Activity main = AppRun.toMainScreen();
        AppRun.run(500);
        // The card is found by its Long tag, the book id. The details then show on the main screen
        // itself, which is why it is returned.
        find(main.getWindow().getDecorView(), bookId, CardView.class).performClick();
        AppRun.run(1500);
        return main;
    }

    private static void myHabits(Activity main) throws Exception {
        ((View) main.findViewById(R.id.hsHomeButtonImageView).getParent()).performClick();
        AppRun.run(500);
    }

    private static Activity open(Activity from, String label) throws Exception {
        tap(from, label);
        // next waits 500 ms before taking the started activity; the extra 1000 ms let the new
        // activity load its content.
        Activity next = AppRun.next(from, 500);
        AppRun.run(1000);
        return next;
    }

    private static String currentPageText(Activity a, int id) {
        // The current page is the child tagged with the pager's current habit id.
        // VerificationActivity and the exploration activity keep their pagers under different ids.
        View page = a.getWindow().getDecorView().findViewWithTag(((com.jalnelin.android.activity.view.HabitsViewPager)
                a.findViewById(a instanceof VerificationActivity ? R.id.vHabitsPager : R.id.epHabitsViewPager)).getCurrentHabitId());
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** A result for habit 101 given the given number of days ago. */
    private static void evaluated(int daysAgo) throws Exception {
        Calendar day = Calendar.getInstance();
        // Midnight of the day daysAgo days back. A day of month below 1 rolls into the previous
        // month, since Calendar is lenient by default.
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH) - daysAgo, 0, 0, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Runs on its own thread and is joined, so the insert happens off the main thread yet is
        // finished before the test goes on.
        Thread t = new Thread(() -> RepositoryFactory.getEvaluationResultDao(ctx()).insertAll(
                new EvaluationResult(0.5f, new java.sql.Date(day.getTimeInMillis()), 101)));
        t.start();
        t.join();
    }

    private static List<String> logMessages() {
        List<String> messages = new ArrayList<>();
        // Reads back the log uploads the server has received, flattening each body's logs array
        // into its msg strings.
        ApiServer.start().receivedLogs().forEach(l -> l.getAsJsonArray("logs")
                .forEach(e -> messages.add(e.getAsJsonObject().get("msg").getAsString())));
        return messages;
    }

    @Test
    public void bookDetailsShowHeaderAndTabsAndLogTheVisit() throws Exception {
        Activity main = openBook(1);
        // A longer run lets the visit log upload reach the server before logMessages reads it.
        AppRun.run(3000);
        List<String> texts = AppRun.texts(main);
        assertTrue(texts.containsAll(Arrays.asList("The Quiet Morning", "Mara Lindqvist", "4.50", "42",
                "Plan tomorrow tonight", "How a calm first hour shapes the rest of your day.")));
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Habits", tabs.getTabAt(0).getText());
        assertEquals("About", tabs.getTabAt(1).getText());
        assertEquals("Summary", tabs.getTabAt(2).getText());
        assertTrue(logMessages().contains("Visited: Book"));

        // Book 2 is rated 4.0: star n is tinted from a rating of n on, so four of the five are.
        main.onBackPressed();
        AppRun.run(500);
        find(main.getWindow().getDecorView(), 2L, CardView.class).performClick();
        AppRun.run(1500);
        assertTrue(AppRun.texts(main).contains("4.00"));
        int tinted = 0;
        for (int id : new int[]{R.id.first_star_imageview, R.id.second_star_imageview, R.id.third_star_imageview,
                R.id.fourth_star_imageview, R.id.fifth_star_imageview}) {
            // A star counts as tinted when a color filter is set on its image.
            tinted += ((ImageView) main.findViewById(id)).getColorFilter() != null ? 1 : 0;
        }
        assertEquals(4, tinted);
    }

    @Test
    public void chapterExplorationOpensAHabitOfTheChapter() throws Exception {
        Activity main = openBook(1);
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        AppRun.run(500);
        // Tab 2 is Summary, where the chapter titles are listed; tapping one starts the chapter
        // page.
        Activity chapter = open(main, "One thing at a time");
        assertTrue(chapter instanceof BookChapterExplorationActivity);
        assertEquals("2 of 2", ((TextView) chapter.findViewById(R.id.topBarTitle)).getText().toString());
        Activity habit = open(chapter, "Single-task for 25 minutes");
        assertTrue(habit instanceof BookHabitsExplorationActivity);
        // The exploration pager opens on the habit that was tapped.
        assertEquals("Single-task for 25 minutes", currentPageText(habit, R.id.habitTopTitle));

        // A chapter's habits are looked up by the ids it lists: chapter 31 holds 105 and 106.
        List<Habit> habits = HabitUtils.getHabitListFromBookForChapterWithTitle(ctx(), 3, "The space before a reply");
        assertEquals(2, habits.size());
        assertEquals(105L, (long) habits.get(0).getId());
        assertEquals(106L, (long) habits.get(1).getId());
        // The path book 4 has no chapters stored.
        assertTrue(HabitUtils.getHabitListFromBookForChapterWithTitle(ctx(), 4, "Clear space").isEmpty());

        // The full chapter layout on the main screen starts with the book's about view.
        LinearLayout list = new LinearLayout(main);
        // The presenter fills a bare LinearLayout in onCreate, so its first child can be checked
        // without any screen around it.
        BookHabitPresenterFactory.createChapterActionsPresenter(main, list, RepositoryFactory.getBookChaptersRepository(ctx()).load(1),
                RepositoryFactory.getBooksRepository(ctx()).getBookById(1), false).onCreate(main);
        assertEquals("How a calm first hour shapes the rest of your day.",
                ((TextView) list.getChildAt(0).findViewById(R.id.aboutDetails)).getText().toString());
    }

    @Test
    public void addingAHabitSetsItsReminderCancelTakesItOffAndTheMainScreenShowsIt() throws Exception {
        Activity main = openBook(1);
        Activity habit = open(main, "Plan tomorrow tonight");
        assertTrue(habit instanceof BookHabitsExplorationActivity);
        // The first habit ever shown brings the first-habit dialog.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.doneButton) != null);
        habit.findViewById(R.id.epAddRemoveHabit).performClick();
        AppRun.run(300);
        assertTrue(users().getUserHabit(101) != null);
        // Cancelling the dialog that follows the add undoes it and closes the page.
        ShadowDialog.getLatestDialog().cancel();
        AppRun.run(300);
        assertNull(users().getUserHabit(101));
        assertTrue(habit.isFinishing());

        // On this second visit no first-habit dialog appears, so adding opens the time picker
        // directly.
        habit = open(main, "Plan tomorrow tonight");
        habit.findViewById(R.id.epAddRemoveHabit).performClick();
        AppRun.run(300);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 21:30 becomes the habit's reminder time, switched on, once the positive button confirms
        // it.
        picker.updateTime(21, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.run(300);
        UserHabit added = users().getUserHabit(101);
        assertEquals(21, added.getPushNotificationTime().getHour());
        assertEquals(30, added.getPushNotificationTime().getMinute());
        assertTrue(added.getPushNotificationTime().getIsOn());
        // The page asks for MainUserActivity with the added habit's id. newIntent hands that
        // intent to the existing main activity, and its list then shows the habit.
        Intent back = shadowOf(habit).getNextStartedActivity();
        assertEquals(MainUserActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(101L, back.getLongExtra("extra.added.habit.id", 0));
        AppRun.newIntent(main, back);
        assertTrue(find(main.findViewById(R.id.hsHabitsList), "Plan tomorrow tonight", TextView.class) != null);
    }

    @Test
    public void habitPageSetsReminderSavesNoteGatesEvaluationAndRemoves() throws Exception {
        Activity main = AppRun.toMainScreen();
        // Habit 101 is added straight through the loaded collection, with no reminder or note yet.
        users().loadAllUserHabits().addUserHabit(101L);
        myHabits(main);
        Activity page = open(main, "Plan tomorrow tonight");
        assertTrue(page instanceof VerificationActivity);
        assertEquals("Evaluate yourself", currentPageText(page, R.id.evaluation_info_tv));

        ((SwitchCompat) page.findViewById(R.id.habitPushSwitch)).setChecked(true);
        assertTrue(users().getUserHabit(101).getPushNotificationTime().getIsOn());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx().getSystemService(Context.ALARM_SERVICE));
        assertTrue(alarms.getScheduledAlarms().stream().anyMatch(a -> "push-notification-101"
                .equals(shadowOf(a.operation).getSavedIntent().getStringExtra("extra.push.tag"))));

        EditText note = page.findViewById(R.id.habitUserNote);
        // The field gets focus and then loses it; the note is read back as saved only after the
        // focus is cleared.
        note.requestFocus();
        note.setText("Use the blue notebook");
        note.clearFocus();
        assertEquals("Use the blue notebook", users().getUserHabit(101).getUserNote());

        page.findViewById(R.id.evaluation_info_tv).performClick();
        Intent evaluation = shadowOf(page).getNextStartedActivity();
        assertEquals(EvaluationQuestionsActivity.class.getName(), evaluation.getComponent().getClassName());
        assertEquals(101L, evaluation.getLongExtra("extra.habit.id", 0));

        // Within 7 days of the last result the page tells how long to wait; after that it asks again.
        evaluated(2);
        page = open(main, "Plan tomorrow tonight");
        // A result 2 days back leaves 7 − 2 = 5 days to wait.
        assertEquals("Next in 5d", currentPageText(page, R.id.evaluation_info_tv));
        evaluated(8);
        page = open(main, "Plan tomorrow tonight");
        assertEquals("Evaluate yourself", currentPageText(page, R.id.evaluation_info_tv));

        // Removing asks for confirmation. Its positive button deletes the habit and starts the
        // main screen again.
        page.findViewById(R.id.removeHabitButton).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.run(300);
        assertNull(users().getUserHabit(101));
        assertEquals(MainUserActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void completedHabitOpensOnItsOwnPage() throws Exception {
        Activity main = AppRun.toMainScreen();
        // With 102 also present, the page that opens must be chosen by the id passed in
        // EXTRA_SHOW_HABIT_ID.
        users().loadAllUserHabits().addUserHabit(102L);
        users().loadAllUserHabits().addUserHabit(101L);
        UserHabit done = users().getUserHabit(101);
        done.setCompleted();
        users().updateUserHabit(done);
        // The id arrives through newIntent, and the main screen reacts by starting the habit's
        // page.
        AppRun.newIntent(main, new Intent(main, MainUserActivity.class).putExtra(MainUserActivity.EXTRA_SHOW_HABIT_ID, 101L));
        Activity page = AppRun.next(main, 1000);
        assertTrue(page instanceof VerificationActivity);
        assertEquals("Plan tomorrow tonight", currentPageText(page, R.id.habitTopTitle));
        // A completed habit's page hides the note field.
        assertFalse(page.findViewById(R.id.habitUserNote).isShown());
    }

    @Test
    public void ownHabitIsCreatedThenEdited() throws Exception {
        Activity main = AppRun.toMainScreen();
        myHabits(main);
        Activity own = open(main, main.getString(R.string.main_add_own_habit));
        assertTrue(own instanceof UserOwnHabitsActivity);
        tap(own, own.getString(R.string.sk_own_action_instruction_button));
        ((EditText) own.findViewById(R.id.customHabitTitle)).setText("Stretch at noon");
        ((EditText) own.findViewById(R.id.customHabitContent)).setText("Two minutes\nof stretching");
        // Cleared so that the next started service checked is the one the back press asks for.
        shadowOf(ctx()).clearStartedServices();
        // Back saves the new habit, finishes the editor and asks for a FirebaseService start.
        own.onBackPressed();
        assertTrue(own.isFinishing());
        assertEquals(FirebaseService.class.getName(), shadowOf(ctx())
                .getNextStartedService().getComponent().getClassName());
        // Looks up the in-progress user habits, newest first, in the habits table and checks the
        // first habit found.
        Habit habit = RepositoryFactory.getHabitsRepository(ctx()).getAllHabitsById(
                HabitUtils.getHabitsIds(users().getInProgressUserHabitsOrderByCreateTimeDesc())).iterator().next();
        assertEquals("Stretch at noon", habit.getTitle());
        assertTrue(habit.isCustomHabit());

        // The main screen is resumed so its list holds the new habit before it is opened by title.
        AppRun.resume(main);
        Activity page = open(main, "Stretch at noon");
        page.findViewById(R.id.editCustomHabitButton).performClick();
        own = AppRun.next(page, 500);
        EditText title = own.findViewById(R.id.customHabitTitle);
        assertEquals("Stretch at noon", title.getText().toString());
        title.setText("Stretch at one");
        // Done in the editor stores the new title under the same habit id.
        tap(own, own.getString(R.string.main_done));
        assertEquals("Stretch at one", RepositoryFactory.getHabitsRepository(ctx()).getHabitById(habit.getId()).get().getTitle());
    }
}
