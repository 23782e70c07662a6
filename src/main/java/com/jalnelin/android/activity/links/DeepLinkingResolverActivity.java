/*
 * Turns an incoming link's URI into a launch of the main user screen showing one book or one
 * habit, and falls back to the app's launch intent when it cannot. onCreate logs the app open, and
 * separately logs push-originated opens. It then reads the URI's path segments and either passes
 * them to resolveDeepLinkWithSegments or starts the fallback directly. The activity always
 * finishes itself afterwards. Every intent it starts carries flags that clear the existing task,
 * so the target screen starts a fresh back stack.
 */
package com.jalnelin.android.activity.links;

import android.content.Intent;
import android.os.Bundle;

import com.jalnelin.android.R;
import com.jalnelin.android.activity.habit_summary.MainUserActivity;
import com.jalnelin.android.activity.util.AbstractJalneLinActivity;
import com.jalnelin.android.model.event.EventLogger;
import com.jalnelin.android.repository.RepositoryFactory;

import java.util.ArrayList;
import java.util.List;

public class DeepLinkingResolverActivity extends AbstractJalneLinActivity {

    /**
     * NEW_TASK together with CLEAR_TASK wipes any existing task before the target starts; every
     * intent this class starts gets these flags.
     */
    private int defaultNewIntentFlags = Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK;
    public static final String EXTRA_FROM_PUSH_NOTIFICATION = "from.push.notification";


    private boolean bookExists(long bookId) {
        boolean bookExists = RepositoryFactory.getBooksRepository(getApplicationContext()).getBookById(bookId) != null;
        EventLogger.debugInfoLog("Book exists = " + bookExists);
        return bookExists;
    }

    private Intent createDefaultCannotResolveDeepLinkIntent() {
        // Opens whatever activity the package declares as its launcher entry, with the same
        // task-clearing flags.
        return getPackageManager().getLaunchIntentForPackage(getPackageName()).addFlags(defaultNewIntentFlags);
    }

    private Intent createBookOpenIntent(long bookId) {
        return new Intent(this, MainUserActivity.class).addFlags(defaultNewIntentFlags).putExtra(MainUserActivity.EXTRA_SHOW_BOOK_ID, bookId);
    }

    private Intent createHabitOpenIntent(long habitId) {
        return new Intent(this, MainUserActivity.class).addFlags(defaultNewIntentFlags).putExtra(MainUserActivity.EXTRA_SHOW_HABIT_ID, habitId);
    }

    private boolean habitExists(long habitId) {
        // The habit lookup returns an Optional, while the book lookup above signals absence with
        // null.
        boolean habitExists = RepositoryFactory.getHabitsRepository(getApplicationContext()).getHabitById(habitId).isPresent();
        EventLogger.debugInfoLog("Habit exists = " + habitExists);
        return habitExists;
    }

    /**
     *
     * @param pathSegments segments to resolve deep linking. Must be size of 2 and equal : #0 == "book" OR #0 == "habit" and #1 == bookId OR habitId
     *
     */
    private void resolveDeepLinkWithSegments(List<String> pathSegments) {
        // Only called with a non-empty list, so index 0 exists; a missing second segment is caught
        // below.
        String openObjectType = pathSegments.get(0);

        Intent intent;
        try {
            long openObjectId = Long.parseLong(pathSegments.get(1));

            // The type string is tested first, so the repository is queried only for a matching
            // type. Example: "/book/42" with book 42 stored opens book 42, "/video/5" falls back,
            // and "/book/abc" throws and falls back.
            if (openObjectType.equals("book") && bookExists(openObjectId)) {
                intent = createBookOpenIntent(openObjectId);
            } else if (openObjectType.equals("habit") && habitExists(openObjectId)) {
                intent = createHabitOpenIntent(openObjectId);
            } else {
                intent = createDefaultCannotResolveDeepLinkIntent();
            }
        } catch (NumberFormatException | IndexOutOfBoundsException ex) {
            // Reached for a non-numeric id or a list with only one segment.
            intent = createDefaultCannotResolveDeepLinkIntent();
            EventLogger.logError(ex);
        }

        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_linking_resolver);

        getEventLogger().logUserOpenedApp(uuid);

        if (getIntent().getBooleanExtra(EXTRA_FROM_PUSH_NOTIFICATION, false)) {
            getEventLogger().logUserOpenedAppWithPush(uuid);
        }

        List<String> pathSegments;
        if (getIntent().getData() != null) {
            pathSegments = getIntent().getData().getPathSegments();
        } else {
            pathSegments = new ArrayList<>();
        }
        EventLogger.debugInfoLog("DeepLinkingResolverActivity::pathSegments = " + pathSegments.toString());

        // With no URI or no path segments, the launch screen opens.
        if (!pathSegments.isEmpty()){
            resolveDeepLinkWithSegments(pathSegments);
        } else {
            startActivity(createDefaultCannotResolveDeepLinkIntent());
        }

        // Finishing removes the resolver whichever branch ran, since it has no screen of its own
        // to show.
        finish();
    }

}
