/*
 * Robolectric tests for the app's first-run path and its content download, each run against a
 * local API server started before the test. The first test walks the launcher through up to twelve
 * activity changes, fills in the consent and category screens when they appear, and checks the
 * order of screens and the choices saved. Another test saves settings, account, name and habits,
 * starts the sync service, wipes local storage the way a reinstall would, signs in again and
 * expects everything back. The last three tests cover the offline download screen and its retry, a
 * feed whose chapter and skill lack habits, and where a full download is stored. The AppRun
 * helpers start activities and advance time for every step.
 */
package com.jalnelin.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.google.common.io.ByteStreams;
import com.google.firebase.auth.FirebaseAuth;
import com.jalnelin.android.activity.content.ContentDownloadActivity;
import com.jalnelin.android.activity.content.ContentRestoreActivity;
import com.jalnelin.android.activity.habit_summary.MainUserActivity;
import com.jalnelin.android.activity.onboarding_process.GDPRComplianceActivity;
import com.jalnelin.android.activity.onboarding_process.OPCategoriesChoiceActivity;
import com.jalnelin.android.activity.onboarding_process.OPIntroductionVideoActivity;
import com.jalnelin.android.database.AppDatabase;
import com.jalnelin.android.infra.scheduler.JalneLinScheduler;
import com.jalnelin.android.model.habit.Habit;
import com.jalnelin.android.model.habit.HabitFactory;
import com.jalnelin.android.model.habit.UserHabit;
import com.jalnelin.android.model.repository.HabitsRepository;
import com.jalnelin.android.model.repository.UserRepository;
import com.jalnelin.android.repository.BookCategoriesRepository;
import com.jalnelin.android.model.user.UserAccount;
import com.jalnelin.android.model.user.UserSettings;
import com.jalnelin.android.repository.RepositoryFactory;
import com.jalnelin.android.service.firebase.FirebaseService;
import com.jalnelin.android.user.UserFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import io.reactivex.schedulers.Schedulers;
import stubs.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OnboardingTest extends AppTest {
    /**
     * Repositories and system services in every test are looked up through this application
     * instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Two tests stop this server and restart it before they return, so every test begins and
        // ends with it running.
        ApiServer.start();
    }

    @Test
    public void newUserGoesThroughEveryStepToTheMainScreen() throws Exception {
        // A nanoTime suffix gives each run an unused address. The returned task is not awaited, so
        // the AppRun.run(200) that follows gives it time before the launcher starts.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("new" + System.nanoTime() + "@example.com", "secret1");
        AppRun.run(200);
        // Only activities the app moved to are recorded, not the launcher activity itself, so
        // steps.get(0) is the first screen after launch.
        List<Class<?>> steps = new ArrayList<>();
        Activity a = AppRun.start(AppRun.launcherIntent());
        // Twelve caps the walk, so a flow that never reaches MainUserActivity ends the loop and
        // fails on the assertions instead of hanging.
        for (int i = 0; i < 12 && !(a instanceof MainUserActivity); i++) {
            if (a instanceof GDPRComplianceActivity) {
                giveConsent(a);
            } else if (a instanceof OPCategoriesChoiceActivity) {
                chooseCategories(a);
            }
            // A null result leaves the loop on the same screen for another attempt, which still
            // uses up one of the twelve passes.
            Activity next = AppRun.next(a, 3000);
            if (next != null) {
                steps.add(next.getClass());
                a = next;
            }
        }
        // Only the first screen and the last five are fixed, so screens may appear between
        // ContentRestoreActivity and the introduction video without failing the test.
        assertEquals(ContentRestoreActivity.class, steps.get(0));
        assertEquals(Arrays.asList(OPIntroductionVideoActivity.class, GDPRComplianceActivity.class, OPCategoriesChoiceActivity.class,
                ContentDownloadActivity.class, MainUserActivity.class), steps.subList(steps.size() - 5, steps.size()));
        UserRepository users = RepositoryFactory.getUserRepository(app);
        assertTrue(users.playedIntroductionVideo() && users.hasAcceptedTerms());
        // Three, not four: chooseCategories ticks four toggles but unticks one of them, leaving
        // toggles 0, 2 and 3 chosen.
        assertEquals(3, users.getChosenCategories().size());
    }

    /** Next stays disabled until terms and privacy are both ticked; the email box is optional. */
    private void giveConsent(Activity a) {
        View next = a.findViewById(R.id.buttonNext);
        assertFalse(next.isEnabled());
        a.findViewById(R.id.opTermsCheckBox).performClick();
        // With terms and email ticked, Next must still be disabled, which shows the policy box is
        // the remaining required one.
        a.findViewById(R.id.opEmailCheckBox).performClick();
        assertFalse(next.isEnabled());
        a.findViewById(R.id.opPolicyCheckBox).performClick();
        assertTrue(next.isEnabled());
        next.performClick();
    }

    /** Next shows only once three categories are picked. */
    private void chooseCategories(Activity a) {
        List<ToggleButton> toggles = new ArrayList<>();
        // Toggles are collected depth-first in child order, so indices 0 to 3 mean the first four
        // toggles in the layout. A container with fewer than four makes the later get calls throw.
        collectToggles(a.findViewById(R.id.opLinearLayoutContainer), toggles);
        View next = a.findViewById(R.id.opNextButton);
        toggles.get(0).performClick();
        toggles.get(1).performClick();
        assertFalse(next.isShown());
        toggles.get(2).performClick();
        assertTrue(next.isShown());
        // Unticking the second toggle drops the count from three to two and must hide Next again.
        // The fourth toggle then brings it back to three before the click.
        toggles.get(1).performClick();
        assertFalse(next.isShown());
        toggles.get(3).performClick();
        next.performClick();
    }

    /**
     * A ToggleButton is added without looking inside it, any other ViewGroup is searched
     * recursively, and plain views are ignored.
     */
    private static void collectToggles(View view, List<ToggleButton> toggles) {
        if (view instanceof ToggleButton) {
            toggles.add((ToggleButton) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectToggles(((ViewGroup) view).getChildAt(i), toggles);
            }
        }
    }

    @Test
    public void returningUserGetsStateBackAfterReinstall() throws Exception {
        // The address is kept so the same account can sign in after the reinstall.
        String email = "back" + System.nanoTime() + "@example.com";
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        // The download runs first so that habit 101, which the user habit below refers to, exists
        // locally.
        download();
        UserRepository users = RepositoryFactory.getUserRepository(app);
        HabitsRepository habits = RepositoryFactory.getHabitsRepository(app);
        // The first argument is read back later through isDailyTipPushEnabled and must still be
        // false after the restore.
        RepositoryFactory.getUserSettingsRepository(app).saveUserSettings(new UserSettings(false, 8, 0));
        // This first value is read back after the restore as the premium expiration date.
        users.saveUserAccount(new UserAccount(2000000000000L, 0));
        UserFactory.createUserDetails(app).updateFirstName(app, "Ada");
        Habit own = HabitFactory.createCustomHabit("Read ten pages", "Every evening", Habit.HabitType.habit);
        habits.saveHabits(Collections.singleton(own));
        UserHabit planning = HabitFactory.createUserHabit(101, System.currentTimeMillis());
        planning.setUserNote("after dinner");
        // The set holds two user habits: one linking to the downloaded habit 101 with a note, and
        // one linking to the custom habit through own.getId().
        users.addUserHabits(new HashSet<>(Arrays.asList(planning, HabitFactory.createUserHabit(own.getId(), System.currentTimeMillis()))));
        // The service is started and then given 2000 ms so that the state saved above can leave
        // the device before reinstall removes it locally.
        Robolectric.buildService(FirebaseService.class).create().startCommand(0, 1);
        AppRun.run(2000);

        reinstall();
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret1");
        AppRun.run(200);
        // The first screen the launcher moves to within 1500 ms must be the restore screen. It
        // then gets another 1500 ms before its success view is checked.
        Activity restore = AppRun.next(AppRun.start(AppRun.launcherIntent()), 1500);
        assertTrue(restore instanceof ContentRestoreActivity);
        AppRun.run(1500);
        assertTrue(restore.findViewById(R.id.cRestoreContentSuccess).isShown());

        // The repository is fetched again because the earlier instance was taken before the
        // databases were deleted.
        users = RepositoryFactory.getUserRepository(app);
        assertFalse(RepositoryFactory.getUserSettingsRepository(app).loadUserSettings().isDailyTipPushEnabled());
        assertEquals(2000000000000L, users.loadUserAccount().getPremiumExpirationDate());
        assertEquals("Ada", UserFactory.createUserDetails(app).getFirstName());
        assertEquals("after dinner", users.getUserHabit(101).getUserNote());
        // The first in-progress habit must be the custom one, which shows the user-made habit came
        // back along with its link.
        Habit restored = HabitFactory.loadAllInProgressUserHabits(users, RepositoryFactory.getHabitsRepository(app)).getHabits().iterator().next();
        assertEquals("Read ten pages", restored.getTitle());
    }

    private void download() throws Exception {
        // A one-element array lets the lambda record the outcome. It only becomes true when the
        // callback reports success.
        boolean[] done = new boolean[1];
        JalneLinScheduler.getInstance().scheduleDownloadBooksAndHabits(app, false, ok -> done[0] = ok);
        // Polls for up to 200 × 100 ms of app time. A failing callback leaves done false, so the
        // loop runs to the cap and the assertion fails.
        for (int i = 0; i < 200 && !done[0]; i++) {
            AppRun.run(100);
        }
        assertTrue(done[0]);
    }

    /** What a reinstall leaves: no databases, no preferences, nobody signed in. */
    private void reinstall() throws Exception {
        // The in-memory database is closed before any database files are deleted.
        AppDatabase.getInMemoryDatabase(app).close();
        for (String db : app.databaseList()) {
            app.deleteDatabase(db);
        }
        // Each preference file name ends in ".xml", which is stripped to get the name for
        // getSharedPreferences. commit() writes the cleared file synchronously before the next
        // step.
        for (String prefs : new File(app.getDataDir(), "shared_prefs").list()) {
            app.getSharedPreferences(prefs.replace(".xml", ""), 0).edit().clear().commit();
        }
        AppRun.reset();
    }

    @Test
    public void offlineDownloadShowsRetry() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The current network info is kept so it can be put back for the retry.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Both the server and the active network are removed, so the download screen sees the
        // device as offline.
        ApiServer.stop();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity a = AppRun.start(new Intent(app, ContentDownloadActivity.class));
        AppRun.run(1000);
        View offline = a.findViewById(R.id.noInternetPanel);
        assertTrue(offline.isShown());
        assertFalse(a.findViewById(R.id.loadingPanel).isShown());
        // The failed attempt must not mark the content as downloaded.
        assertFalse(RepositoryFactory.getJalneLinRepository(app).wasContentDownloaded());

        ApiServer.start();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        ((ViewGroup) offline).getChildAt(1).performClick();
        AppRun.run(2000);
        assertTrue(RepositoryFactory.getJalneLinRepository(app).wasContentDownloaded());
        assertNotNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void chapterAndSkillWithoutHabitsStillLoad() throws Exception {
        // The normal feed is fetched from the running server so the test can edit a real copy.
        JSONObject content = new JSONObject(new String(ByteStreams.toByteArray(
                new URL("http://127.0.0.1:" + ApiServer.PORT + "/feed/productivitymentor/?uuid=t").openStream()), "UTF-8"));
        // The habits key is dropped from the first chapter of the first book and from the first
        // skill of the fourth book.
        content.getJSONArray("books").getJSONObject(0).getJSONArray("chapters").getJSONObject(0).remove("habits");
        content.getJSONArray("books").getJSONObject(3).getJSONArray("skills").getJSONObject(0).remove("habits");
        ApiServer.stop();
        // The normal server is stopped first to free its port. This replacement binds the same
        // port, so the app's server address needs no change.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", ApiServer.PORT), 0);
        // Every path gets the edited feed with status 200.
        server.createContext("/", ex -> {
            byte[] body = content.toString().getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            download();
        } finally {
            server.stop(0);
            ApiServer.start();
        }
        assertTrue(RepositoryFactory.getBookChaptersRepository(app).load(1).getChapters().get(0).getHabits().isEmpty());
        BookCategoriesRepository categories = RepositoryFactory.getBookCategoriesRepository(app);
        assertEquals(5, categories.loadAll().size());
        // The category looked up by "focus" must be among those loadAll returns, so lookup by key
        // and the full list agree.
        assertTrue(categories.loadAll().contains(categories.load("focus")));
    }

    @Test
    public void fullDownloadLandsInTheStores() throws Exception {
        download();
        assertEquals(3, RepositoryFactory.getBooksRepository(app).getAllBooks().size());
        // The pathway query is run on the io scheduler and then blocked on for its result.
        assertEquals(1, RepositoryFactory.getBookDao(app).getAllMainPathways(true).subscribeOn(Schedulers.io()).blockingGet().size());
        assertEquals("Plan tomorrow tonight", RepositoryFactory.getHabitsRepository(app).getHabitById(101).get().getTitle());
        assertNotNull(RepositoryFactory.getEvaluationQuestionDao(app).getEvaluationQuestion(1).subscribeOn(Schedulers.io()).blockingGet());
        assertEquals(5, RepositoryFactory.getBookCategoriesRepository(app).loadAll().size());
        // The test expects this exact id as stored from the feed.
        assertEquals("aB3dE5gH7jK", RepositoryFactory.getRestOfApiRepository(app).loadIntroductionVideoId());
        assertTrue(RepositoryFactory.getJalneLinRepository(app).wasContentDownloaded());
    }
}
