package com.jalnelin.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.google.firebase.auth.FirebaseAuth;
import com.jalnelin.android.activity.habit_summary.MainUserActivity;
import com.jalnelin.android.database.AppDatabase;
import com.jalnelin.android.model.repository.UserRepository;
import com.jalnelin.android.repository.RepositoryFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a phone does: the launcher activity from the manifest, the main looper and the
 * app's worker threads running for a while, and each activity the app starts taken up in turn.
 */
public final class AppRun {
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new WeakHashMap<>();

    private AppRun() {
    }

    /**
     * Drops the app's process-wide singletons that hold the previous test's database, and points
     * the Facebook SDK (initialised once per process) at this test's application.
     */
    public static void reset() throws Exception {
        for (Field f : new Field[]{RepositoryFactory.class.getDeclaredField("dbHelper"),
                AppDatabase.class.getDeclaredField("INSTANCE")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        Field context = FacebookSdk.class.getDeclaredField("applicationContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * A new user signed up by email (through the Firebase stand-in), with consent and three
     * categories already given, started from the launcher and taken through restore, download and
     * intro video to the main screen, which is returned.
     */
    public static Activity toMainScreen() throws Exception {
        String email = "user" + System.nanoTime() + "@example.com";
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        run(200);
        return toMainScreenAsSignedIn();
    }

    public static Activity toMainScreenAsSignedIn() throws Exception {
        UserRepository users = RepositoryFactory.getUserRepository(RuntimeEnvironment.getApplication());
        users.markAcceptedTerms();
        users.setChosenCategories(new HashSet<>(Arrays.asList("focus", "planning", "mindset")));
        Activity activity = start(launcherIntent());
        for (int i = 0; i < 8 && !(activity instanceof MainUserActivity); i++) {
            Activity next = next(activity, 2000);
            activity = next == null ? activity : next;
        }
        return activity;
    }

    public static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    /** The user comes back to the activity from one started over it. */
    public static void resume(Activity activity) throws InterruptedException {
        CONTROLLERS.get(activity).pause().resume();
        run(1000);
    }

    /** Hands an intent to the running activity, as a start with FLAG_ACTIVITY_CLEAR_TOP does. */
    public static void newIntent(Activity activity, Intent intent) throws InterruptedException {
        CONTROLLERS.get(activity).pause().newIntent(intent).resume();
        run(1000);
    }

    /** Lets the main looper and the worker threads run for about ms milliseconds. */
    public static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Runs for ms, then starts the next activity that the given one started, or returns null. */
    public static Activity next(Activity from, long ms) throws Exception {
        run(ms);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        if (intent.getComponent() == null) {
            intent.setComponent(resolve(intent));
        }
        return start(intent);
    }

    private static ComponentName resolve(Intent intent) {
        android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /** The first shown view, in layout order, that the test accepts; null when none does. */
    public static View find(View view, Predicate<View> test) {
        if (view.isShown() && test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts the activity shows, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static void screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
