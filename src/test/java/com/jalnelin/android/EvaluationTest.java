/*
 * Robolectric tests that take a habit through its self-evaluation screens and then check what the
 * app shows and stores, along with the pathways tab whose skills unlock on stars. setUp opens the
 * main screen into the shared field main, which every test uses as the context for repositories
 * and as the pathways host. evaluate() must run before tap() or waitSeconds(), because it sets the
 * shared field ev to the evaluation activity. After each run the tests read back the saved answers
 * and results, the star images, the stub server's logs and the Firebase upload. They also read the
 * skill rows, which hold locked or unlocked states built from the newest result of each habit.
 */
package com.jalnelin.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jalnelin.android.activity.exploration.BookHabitsExplorationActivity;
import com.jalnelin.android.activity.verification.VerificationActivity;
import com.jalnelin.android.model.evaluation.EvaluationAnswer;
import com.jalnelin.android.model.evaluation.EvaluationFactory;
import com.jalnelin.android.model.evaluation.EvaluationResult;
import com.jalnelin.android.model.pathways.SkillHabit;
import com.jalnelin.android.repository.RepositoryFactory;
import com.jalnelin.android.service.firebase.FirebaseService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import io.reactivex.schedulers.Schedulers;

import java.sql.Date;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.server.ApiServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Self-evaluation from a habit page, and the pathways tab whose skills unlock on stars. */
public class EvaluationTest extends AppTest {
    /**
     * Main screen reached in setUp; also the context for every repository and DAO lookup below.
     */
    private Activity main;
    /**
     * Evaluation activity opened by evaluate(); it is null until then, so tap() and waitSeconds()
     * only work after evaluate().
     */
    private Activity ev;

    @Before
    public void setUp() throws Exception {
        main = AppRun.toMainScreen();
        // Gives the main screen 1500 ms of AppRun.run before each test starts.
        AppRun.run(1500);
    }

    private View find(Activity a, int id) {
        return find(a.getWindow().getDecorView(), id);
    }

    /**
     * Searches the view tree under v for the view whose id matches, using AppRun.find's predicate.
     */
    private static View find(View v, int id) {
        return AppRun.find(v, f -> f.getId() == id);
    }

    /**
     * Clicks the ids in the given order on the evaluation screen, running 300 ms after each so the
     * next question's views exist before the next id is looked up.
     */
    private void tap(int... ids) throws Exception {
        for (int id : ids) {
            find(ev, id).performClick();
            AppRun.run(300);
        }
    }

    /**
     * True when text is among the texts AppRun.texts collects from the activity.
     */
    private boolean shows(Activity a, String text) {
        return AppRun.texts(a).contains(text);
    }

    /** Adds the habit to the user's list, opens its habit page and starts its evaluation there. */
    private void evaluate(long habitId) throws Exception {
        // The habit must be in the user's list before its page opens, so that the page can show a
        // row for it.
        RepositoryFactory.getUserRepository(main).loadAllUserHabits().addUserHabit(habitId);
        Activity page = AppRun.start(new Intent(main, VerificationActivity.class)
                .putExtra("extra.swap.habit.id", habitId).putExtra("extra.content.type", "actions"));
        AppRun.run(300);
        // The row is tagged with the boxed long habitId, so it only matches a Long tag equal to
        // it, not an Integer.
        page.getWindow().getDecorView().findViewWithTag(habitId).findViewById(R.id.evaluation_info_tv).performClick();
        // The evaluation activity is the one the habit page starts from the click.
        ev = AppRun.next(page, 300);
        // Passes the first screen, so callers begin at the first question.
        tap(R.id.yes_button);
    }

    /**
     * A star counts as lit when its ImageView has a color filter: for stars = 2 the first two must
     * have one and the third none.
     */
    private void assertStars(View v, int stars) {
        int[] ids = {R.id.first_star_imageview, R.id.second_star_imageview, R.id.third_star_imageview};
        for (int i = 0; i < 3; i++)
            assertEquals(i < stars, ((ImageView) find(v, ids[i])).getColorFilter() != null);
    }

    private List<String> answers(long habitId) {
        List<String> list = new ArrayList<>();
        // Reads every stored answer with a blocking get on the io scheduler, keeps only those for
        // this habit and formats them as "questionId=answer", for example "3=3".
        for (EvaluationAnswer a : RepositoryFactory.getEvaluationAnswerDao(main).getAllEvaluationAnswer().subscribeOn(Schedulers.io()).blockingGet())
            if (a.userHabit == habitId) list.add(a.questionId + "=" + a.answer);
        // each answer is saved by its own background insert, so rows come in any order
        Collections.sort(list);
        return list;
    }

    /**
     * Checks both sides of a timed pause: Next is disabled at first, then the main looper's clock
     * is moved on s seconds and Next must be enabled.
     */
    private void waitSeconds(int s) {
        Button next = (Button) find(ev, R.id.next_question_button);
        assertFalse(next.isEnabled());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(s));
        assertTrue(next.isEnabled());
    }

    @Test
    public void evaluationThroughEveryScale() throws Exception {
        // One day is 24 * 3600 * 1000 = 86,400,000 ms, kept as a long by the L suffix.
        long day = 24 * 3600 * 1000L, now = System.currentTimeMillis();
        // Seeds two earlier results for habit 105, 0.9 a day ago and 0.5 now, which the result
        // page has to choose between.
        EvaluationFactory.getEvaluationResults(RepositoryFactory.getEvaluationResultDao(main))
                .insertAll(Arrays.asList(new EvaluationResult(0.9f, new Date(now - day), 105), new EvaluationResult(0.5f, new Date(now), 105)));
        evaluate(105);
        assertTrue(shows(ev, "Question 1/4"));
        tap(R.id.yes_button);
        assertTrue(shows(ev, "How did it feel?"));
        // Picks face 3 of 4, giving 3/4 of that question's weight.
        tap(R.id.face_3, R.id.next_question_button);
        assertTrue(shows(ev, "How many days?"));
        // Picks 4 on the five-point scale.
        tap(R.id.texview_4, R.id.next_question_button);
        assertTrue(shows(ev, "Reflect"));
        // The Reflect step holds Next for more than 30 s, so 31 s of idle time is needed.
        waitSeconds(31);
        // Clears earlier started services so that the next one read below is the one started when
        // the evaluation finishes.
        shadowOf(main.getApplication()).clearStartedServices();
        tap(R.id.next_question_button);
        // (1 + 3/4 + 2 * 4/5) / 4, compared with yesterday's 0.9, not with today's earlier 0.5
        assertTrue(shows(ev, "84 %"));
        assertTrue(shows(ev, "You could have done better :)"));
        assertStars(ev.getWindow().getDecorView(), 2);
        // Questions 2, 3 and 4 stored yes = 1, face 3 and day count 4; Reflect stores no row.
        assertEquals(Arrays.asList("2=1", "3=3", "4=4"), answers(105));
        // The stored result is 0.8375f, matched within 1e-6.
        assertEquals(0.8375f, RepositoryFactory.getEvaluationResultDao(main).getLastEvaluationResultForHabit(105).subscribeOn(Schedulers.io()).blockingGet().progress, 1e-6);
        // The stub server must have received the log line, with the same 0.8375 written as 83
        // while the screen showed 84 %.
        assertTrue(ApiServer.start().receivedLogs().toString().contains("Evaluation results;result:83"));

        Intent upload = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(FirebaseService.class.getName(), upload.getComponent().getClassName());
        // Runs the upload service's handleIntent directly so that the upload happens inside the
        // test.
        Robolectric.buildIntentService(FirebaseService.class, upload).create().handleIntent();
        AppRun.run(1000);
        // A one-element array lets the anonymous listener hand its value back out.
        Object[] uploaded = new Object[1];
        // Reads the user's userHabits branch under user_app_state once, keyed by the signed-in
        // user's uid.
        FirebaseDatabase.getInstance().getReference("user_app_state").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .child("userHabits").addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { uploaded[0] = s.getValue(); }
            public void onCancelled(DatabaseError e) { }
        });
        // Gives the single-value listener 200 ms to deliver.
        AppRun.run(200);
        // 0.8375f widened to double prints as 0.8374999761..., so the uploaded map must contain
        // that prefix; the failure message shows what was uploaded.
        assertTrue(String.valueOf(uploaded[0]), String.valueOf(uploaded[0]).contains("progress=0.83749997"));
    }

    @Test
    public void tooFewPointsSkipTheRestToThePause() throws Exception {
        evaluate(105);
        // face 0 leaves 0 points where "How did it feel?" requires 1: the range and the 30 s pause
        // are saved with 0 unseen, and the 10 s pause comes before the result
        tap(R.id.no_button, R.id.face_0, R.id.next_question_button);
        // The pause stands in as the only remaining question.
        assertTrue(shows(ev, "Question 1/1"));
        assertTrue(shows(ev, "Take a moment"));
        // 11 s covers the 10 s pause.
        waitSeconds(11);
        tap(R.id.next_question_button);
        assertTrue(shows(ev, "0 %"));
        // The answers shown and those skipped are all stored as 0 under question ids 2 to 5.
        assertEquals(Arrays.asList("2=0", "3=0", "4=0", "5=0"), answers(105));
    }

    /**
     * Opens the pathways tab through the parent of its title, which takes the click, then opens
     * the path tagged 4L and checks its description before returning the screen's root view.
     */
    private View openPath() throws Exception {
        ((View) main.findViewById(R.id.hsPathwaysButtonTitle).getParent()).performClick();
        AppRun.run(500);
        main.getWindow().getDecorView().findViewWithTag(4L).performClick();
        AppRun.run(800);
        assertTrue(shows(main, "A step-by-step path from a tidy desk to deep focus."));
        return main.getWindow().getDecorView();
    }

    /**
     * Joins, depth first, the text of every non-empty TextView under v, each followed by "|", for
     * example "1|Clear space|0/3|".
     */
    private static String texts(View v) {
        String s = v instanceof TextView && ((TextView) v).length() > 0 ? ((TextView) v).getText() + "|" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    /**
     * Prefixes the skill row's texts with whether it takes clicks, which is how an unlocked row
     * shows: "true 1|Clear space|2/3|".
     */
    private String row(View skills, long id) {
        View row = skills.findViewWithTag(id);
        return row.hasOnClickListeners() + " " + texts(row);
    }

    @Test
    public void childSkillUnlocksOnItsParentsStars() throws Exception {
        // skill 42 needs round(3 * 0.5) = 2 stars from skill 41's habit 107; its own habit 108 does not count
        evaluate(108);
        // Answers yes and the top of the five-point scale, which gives 100 %.
        tap(R.id.yes_button, R.id.texview_5, R.id.next_question_button);
        assertTrue(shows(ev, "100 %"));
        View skills = openPath();
        // Skill 41's habit 107 has no result yet, so it shows 0/3, and skill 42 stays locked
        // without taking clicks even though its own habit 108 has 3/3.
        assertEquals("true 1|Clear space|0/3|", row(skills, 41));
        assertEquals("false 2|Clear mind|2 stars to unlock|3/3|", row(skills, 42));

        // 3 of 4 faces is exactly 0.75: two stars on the result page and in the star SQL
        evaluate(107);
        // Face 3 of 4 gives 0.75.
        tap(R.id.face_3, R.id.next_question_button);
        assertTrue(shows(ev, "75 %"));
        assertStars(ev.getWindow().getDecorView(), 2);
        skills = openPath();
        assertEquals("true 1|Clear space|2/3|", row(skills, 41));
        // Two stars on 107 meet the rounded requirement of 2, so skill 42 now takes clicks.
        assertEquals("true 2|Clear mind|3/3|", row(skills, 42));

        // a link to a habit that is not stored is left out of the skill's list
        Thread link = new Thread(() -> RepositoryFactory.getSkillHabitDao(main).insertAll(new SkillHabit(42, 999)));
        link.start();
        link.join();
        skills.findViewWithTag(42L).performClick();
        AppRun.run(800);
        RecyclerView habits = (RecyclerView) find(main, R.id.habits_recyclerview);
        // Only habit 108 is listed for skill 42, not 999.
        assertEquals(1, habits.getAdapter().getItemCount());
        // 108's 100 % result shows all three stars.
        assertStars(habits.getChildAt(0), 3);
        habits.getChildAt(0).performClick();
        Intent explore = shadowOf(main).getNextStartedActivity();
        assertEquals(BookHabitsExplorationActivity.class.getName(), explore.getComponent().getClassName());
        // The habit row opens exploration for habit 108.
        assertEquals(108L, explore.getLongExtra("extra.swap.habit.id", 0));

        // lower newest results reach the rows bound again on resume: 108 keeps one star, 42 locks again
        result(108, 0.5f);
        // 0.5 is now 108's newest result, so its row shows one star once rebound.
        assertStars(habits.getChildAt(0), 1);
        // Goes back from the skill's habit list to the pathway's skill rows.
        main.onBackPressed();
        AppRun.run(800);
        result(107, 0.5f);
        // With 107 back to one star, skill 42 is locked again and asks for one more star.
        assertEquals("false 2|Clear mind|1 stars to unlock|1/6|", row(main.getWindow().getDecorView(), 42));
    }

    /**
     * Stores a result dated now for the habit, runs 300 ms, then resumes the main screen so its
     * rows are bound again from the newest results.
     */
    private void result(long habitId, float progress) throws Exception {
        EvaluationFactory.getEvaluationResults(RepositoryFactory.getEvaluationResultDao(main))
                .insertAll(Arrays.asList(new EvaluationResult(progress, new Date(System.currentTimeMillis()), habitId)));
        AppRun.run(300);
        AppRun.resume(main);
    }
}
