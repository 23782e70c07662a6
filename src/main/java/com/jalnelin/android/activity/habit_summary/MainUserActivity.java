/*
 * Hosts the main screen: a three-page ViewPager of fragments driven by a bottom menu, plus
 * navigation into other activities. showFragment is the single point that moves the pager,
 * highlights the matching bottom button and records currentPage, and the public go-to methods and
 * deep-link handling all route through it. Deep links and newly added habits arrive through the
 * launch intent or onNewIntent and pick a page before opening a detail activity. Camera and
 * gallery results update the stored user avatar. On each resume the activity syncs with Firebase,
 * shows the daily dialog, logs the visible page and schedules notifications.
 */
package com.jalnelin.android.activity.habit_summary;

import android.app.ActivityOptions;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.jalnelin.android.MultiProjectUtils;
import com.jalnelin.android.R;
import com.jalnelin.android.activity.books_selection.BookChapterExplorationActivity;
import com.jalnelin.android.activity.dialog.JalneLinDialogs;
import com.jalnelin.android.activity.exploration.BookHabitsExplorationActivity;
import com.jalnelin.android.activity.monitoring.DebugActivity;
import com.jalnelin.android.activity.userHabits.UserOwnHabitsActivity;
import com.jalnelin.android.activity.util.AbstractJalneLinActivity;
import com.jalnelin.android.activity.verification.VerificationActivity;
import com.jalnelin.android.application.JalneLinApplication;
import com.jalnelin.android.model.book.BookChaptersEntry;
import com.jalnelin.android.model.event.EventLogger;
import com.jalnelin.android.model.habit.Habit;
import com.jalnelin.android.model.habit.UserHabit;
import com.jalnelin.android.model.habit.util.HabitUtils;
import com.jalnelin.android.repository.RepositoryFactory;
import com.jalnelin.android.service.firebase.CompletionListener;
import com.jalnelin.android.user.UserDetails;
import com.jalnelin.android.user.UserFactory;

import java.util.ArrayList;

public class MainUserActivity extends AbstractJalneLinActivity {

    public static final String EXTRA_SHOW_BOOK_ID = "extra.show.book.id";
    public static final String EXTRA_SHOW_HABIT_ID = "extra.show.habit.id";
    /**
     * Request code for a photo capture result, handled in onActivityResult.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 100;
    private static final int RESULT_LOAD_IMAGE = 101;

    private ViewPager fragmentsViewPager;

    private BottomMenuButtons bottomMenuButtons;
    /**
     * When true, the next onResume skips its own page visit log. It is set after onCreate and
     * handleAddedHabit, because showFragment moving the pager fires onPageSelected, which already
     * logs the page.
     */
    private boolean pageVisitLogged;
    public static final String EXTRA_ADDED_HABIT_ID = "extra.added.habit.id";
    /**
     * Only showFragment updates this; page changes reported to OnPageChangeListener leave it as it
     * is.
     */
    private Page currentPage = Page.MYHABITS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_habit_summary);
        ImageView hsHomeButtomImageView = findViewById(R.id.hsHomeButtonImageView);
        // The logo drawable is looked up by resource name through MultiProjectUtils.
        hsHomeButtomImageView.setImageDrawable(getResources().getDrawable(MultiProjectUtils.getDrawableResourcesForId(getApplicationContext(), "ic_logo")));
        initBottomMenu();
        initFragmentsViewPager();
        // currentPage starts as MYHABITS, so this goes through showFragment and lands on pager
        // index 1 with currentPage set to EXPLORE.
        goToBookListFragment();
        pageVisitLogged = true;

        // Asks the user to rate the app.
        AppRate appRate = new AppRate();
        appRate.askUserToRateApp(this);

        // must run after the bottom menu and the view pager are initialized
        resolveDeepLinks(getIntent());
    }

    private void initFragmentsViewPager() {
        fragmentsViewPager = findViewById(R.id.hsFragmentsContainer);
        // Lets the ViewPager keep up to three pages on each side of the current one alive instead
        // of destroying them.
        fragmentsViewPager.setOffscreenPageLimit(3);
        // The adapter is created without a habit to show; handleAddedHabit later replaces it with
        // one that carries a habit id.
        fragmentsViewPager.setAdapter(new MainViewViewPageAdapter(getSupportFragmentManager(), new ArrayList<>()));
        fragmentsViewPager.addOnPageChangeListener(new OnPageChangeListener());
    }

    /**
     * An id of 0 means the extra is absent. A book link wins over a habit link. The handled habit
     * extra is removed from the intent, so a recreated activity receiving the same intent does not
     * open it again; the book extra is read and removed by EditBooksFragment.
     */
    private void resolveDeepLinks(Intent intent) {
        long bookId = intent.getLongExtra(EXTRA_SHOW_BOOK_ID, 0);
        long habitId = intent.getLongExtra(EXTRA_SHOW_HABIT_ID, 0);
        if (bookId != 0l) {
            showBook(bookId);
        } else if (habitId != 0l) {
            showHabit(habitId);
            intent.removeExtra(EXTRA_SHOW_HABIT_ID);
        }
    }

    /**
     * EditBooksFragment.showRequestedBookIdNeeded opens the book's details on its resume.
     */
    private void showBook(long bookId) {
        showFragment("edit.books.frag");
    }

    private void showHabit(long habitId) {
        // A non-null UserHabit means the habit is on the user's own list, which chooses the
        // verification screen over exploration.
        UserHabit userHabit = RepositoryFactory.getUserRepository(getApplicationContext()).getUserHabit(habitId);
        Habit habit = RepositoryFactory.getHabitsRepository(getApplicationContext()).getHabitById(habitId).get();
        if (userHabit != null) {
            // The pager is moved first, so the activity underneath the started one is already on
            // the matching page.
            showFragment("your.list.frag");
            startActivity(createHabitOnListIntent(habit, userHabit));
        } else if (HabitUtils.isHabitFreeDailyAction(getApplicationContext(), habitId)) {
            showFragment("edit.books.frag");
            startActivity(createHabitExplorationIntent(habitId));
        } else if (HabitUtils.isHabitAvailableToUser(getApplicationContext(), habitId)) {
            showFragment("edit.books.frag");
            startActivity(createHabitExplorationIntent(habitId));
        } else {
            showFragment("edit.books.frag");
            startActivity(createHabitExplorationIntent(habitId));
        }
    }

    /**
     * Completed habits map to completed. Otherwise a principle maps to principles and every other
     * type to actions; for example, an unfinished principle yields "principles".
     */
    private Intent createHabitOnListIntent(Habit habit, UserHabit userHabit) {
        HabitsListFragment.ContentType contentType;
        if (userHabit.isCompleted()) {
            contentType = HabitsListFragment.ContentType.completed;
        } else {
            contentType = habit.getType() == Habit.HabitType.principle ? HabitsListFragment.ContentType.principles : HabitsListFragment.ContentType.actions;
        }
        return new Intent(this, VerificationActivity.class)
                .putExtra(VerificationActivity.EXTRA_SWAP_TO_HABIT_ID, habit.getId())
                .putExtra(HabitsListFragment.EXTRA_CONTENT_TYPE, contentType.name());
    }

    private Intent createHabitExplorationIntent(long habitId) {
        // A one-element id array limits the exploration screen to this habit, and the swap extra
        // selects it.
        return new Intent(this, BookHabitsExplorationActivity.class)
                .putExtra(BookHabitsExplorationActivity.EXTRA_HABIT_ID_ARRAY, new long[]{habitId})
                .putExtra(BookHabitsExplorationActivity.EXTRA_SWAP_TO_HABIT_ID, habitId);
    }


    private void saveStringToSharedPreferences(String text, String key) {
        // getPreferences uses a preferences file private to this activity class, so other
        // activities reading a different file will not see these values.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, text).apply();
    }

    private void saveLongToSharedPreferences(long value, String key) {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value).apply();
    }

    public void goToCategoryBookFragment(String bookCategory) {
        // Only stores the category under "extra.category.key"; the visible page does not change
        // here.
        saveStringToSharedPreferences(bookCategory, "extra.category.key");
    }

    public void goToDebugActivity(View view) {
        Intent intent = new Intent(this, DebugActivity.class);
        startActivity(intent);
    }

    /**
     * The View parameter suits a layout onClick handler. The habit type is passed by constant
     * name, here Habit.HabitType.habit.
     */
    public void goToAddOwnActionActivity(View view) {
        Intent intent = new Intent(this, UserOwnHabitsActivity.class);
        intent.putExtra(UserOwnHabitsActivity.EXTRA_HABIT_TYPE, Habit.HabitType.habit.name());
        startActivity(intent);
    }

    public void goToAddOwnPrincipleActivity(View view) {
        Intent intent = new Intent(this, UserOwnHabitsActivity.class);
        intent.putExtra(UserOwnHabitsActivity.EXTRA_HABIT_TYPE, Habit.HabitType.principle.name());
        startActivity(intent);
    }

    private void showFragment(String fragmentTag) {
        try {
            // The bottom button is highlighted even for a tag that matches no case below; such a
            // tag leaves the pager where it is.
            bottomMenuButtons.onBottomButtonClicked(fragmentTag);

            switch (fragmentTag) {
                case "edit.books.frag":
                    // Passing false jumps to the page without the scroll animation.
                    fragmentsViewPager.setCurrentItem(1, false);
                    currentPage = Page.EXPLORE;
                    break;
                case "your.list.frag":
                    fragmentsViewPager.setCurrentItem(0, false);

                    // Makes the adapter call getItemPosition for each live page, which runs that
                    // fragment's updateView.
                    fragmentsViewPager.getAdapter().notifyDataSetChanged();
                    currentPage = Page.MYHABITS;
                    break;
                case "pathways.frag":
                    fragmentsViewPager.setCurrentItem(2, false);
                    currentPage = Page.PATHS;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            EventLogger.logError(e);
        }
    }

    private void initBottomMenu() {
        BottomMenuButtons.BottomMenuButton profileButton = new BottomMenuButtons.BottomMenuButton(
                findViewById(R.id.hsHomeButtonImageView),
                findViewById(R.id.hsMyProfileButtonTitle));
        BottomMenuButtons.BottomMenuButton booksButton = new BottomMenuButtons.BottomMenuButton(
                findViewById(R.id.hsBooksButtonImageView),
                findViewById(R.id.hsBooksButtonTitle));
        BottomMenuButtons.BottomMenuButton pathwaysButton = new BottomMenuButtons.BottomMenuButton(
                findViewById(R.id.hsPathwaysButtonImageView),
                findViewById(R.id.hsPathwaysButtonTitle));
        // The two colors are the main app color and the grey icon color, handed to
        // BottomMenuButtons with the three buttons in menu order.
        bottomMenuButtons = new BottomMenuButtons(
                ContextCompat.getColor(this, R.color.mainAppColor),
                ContextCompat.getColor(this, R.color.iconGreyColor),
                profileButton, booksButton,
                pathwaysButton
        );
    }

    private void initDailyDialog() {
        // The seen flag is stored before the dialog is shown, so a later onResume on the same day
        // does not show it again.
        if (getSignedInUser().shouldUserSeeDailyWelcomeDialog()) {
            getSignedInUser().setHasSeenTodayWelcomeDialog();
            JalneLinDialogs.showDailyWelcomeDialog(this);
        }
    }

    /**
     * Public View-taking entry for layout click handlers; the bottom menu wiring calls these.
     */
    public void goToBookListFragment(View view) {
        goToBookListFragment();
    }

    private void goToBookListFragment() {
        // Tapping the button of the page already shown pops the back stack instead of switching
        // pages. For example, with currentPage EXPLORE, a books tap calls returnToRootFragment.
        if (currentPage.ordinal() != Page.EXPLORE.ordinal()) {
            showFragment("edit.books.frag");
        } else {
            returnToRootFragment();
        }
    }

    public void goToPathwaysListFragment(View view) {
        goToPathwaysListFragment();
    }

    private void goToPathwaysListFragment() {
        if (currentPage.ordinal() != Page.PATHS.ordinal()) {
            showFragment("pathways.frag");
        } else {
            returnToRootFragment();
        }
    }

    public void goToUserProfileFragment(View view) {
        goToUserProfileFragment();
    }

    private void goToUserProfileFragment() {
        if (currentPage.ordinal() != Page.MYHABITS.ordinal()) {
            showFragment("your.list.frag");
        } else {
            returnToRootFragment();
        }
    }

    /**
     * Passing a null name with POP_BACK_STACK_INCLUSIVE pops every entry on the support fragment
     * back stack.
     */
    private void returnToRootFragment() {
        try {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "returnToRootFragment", e);
            // eventLogger may be null here, so remote logging is skipped in that case.
            if (eventLogger != null) {
                eventLogger.logCustomError(e.toString(), uuid);
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Refreshes every live page through the adapter's getItemPosition before the default
            // back handling runs.
            fragmentsViewPager.getAdapter().notifyDataSetChanged();

            super.onBackPressed();
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "returnToRootFragment", e);
            if (eventLogger != null) {
                eventLogger.logCustomError(e.toString(), uuid);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


        // The app state is sent only after the premium time download completes.
        downloadPremiumTimeFromFirebase(new CompletionListener() {
            @Override
            public void onCompletion() {
                sendUserAppStateToFirebase(false);
            }
        });

        // Paired with unregisterFirebaseListener in onPause, so the listener is only active while
        // the activity is in the foreground.
        registerFirebaseListener();

        // The rest is skipped for an activity that is finishing.
        if (!isFinishing()) {
            refreshUser();
            initDailyDialog();
            if (!pageVisitLogged) {
                logVisiblePage();
            }
            // Reset so only the resume directly after onCreate or handleAddedHabit skips the log.
            pageVisitLogged = false;
            schedulePushNotifications();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterFirebaseListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getEventLogger().logCloseApp(uuid);
    }

    private void logVisiblePage() {
        // Maps the pager index to a page name for the event log; an index with no case logs
        // nothing.
        int currentItem = fragmentsViewPager.getCurrentItem();
        switch (currentItem) {
            case 0:
                getEventLogger().logVisitedPage("HabitList", uuid);
                break;
            case 1:
                getEventLogger().logVisitedPage("List of Books", uuid);
                break;
            case 2:
                getEventLogger().logVisitedPage("Path List", uuid);
                break;
            case 3:
                getEventLogger().logVisitedPage("Search", uuid);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // EditBooksFragment reads a book link from getIntent().
        setIntent(intent);
        resolveDeepLinks(intent);
        if (intent.hasExtra(EXTRA_ADDED_HABIT_ID)) {
            handleAddedHabit(intent);
        }
    }

    /**
     * The id defaults to 0 only when the extra holds no long, because the caller has already
     * checked that it is present. The new adapter passes the id to a freshly created
     * YourListFragment at page 0 as its argument.
     */
    private void handleAddedHabit(Intent intent) {
        long habitId = intent.getLongExtra(EXTRA_ADDED_HABIT_ID, 0);
        showFragment("your.list.frag");
        fragmentsViewPager.setAdapter(new MainViewViewPageAdapter(getSupportFragmentManager(), habitId, new ArrayList<>()));
        // onResume follows onNewIntent, and this flag stops it from logging the page a second
        // time.
        pageVisitLogged = true;
    }

    private void schedulePushNotifications() {
        ((JalneLinApplication) getApplication()).initSchedulers();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // User details are created on every result, including request codes not handled below.
        UserDetails user = UserFactory.createUserDetails(getApplicationContext());

        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            // On success the photo just captured becomes the avatar and is marked as not coming
            // from the gallery. goToUserProfileFragment shows the habit list page, or pops the
            // back stack if that page is already current.
            if (resultCode == RESULT_OK) {
                user.updateUserAvatarPath(getApplicationContext(),
                        user.getCurrentPhoto(getApplicationContext()));

                user.setPhotoFromGalery(getApplicationContext(), false);
                goToUserProfileFragment();

            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled capture resets the pending photo path to an empty string.
                user.updateCurrentPhoto(getApplicationContext(), "");
            }
            setExtendedLogs(true);
        }

        // Resolves the picked content Uri to a file path through the MediaStore DATA column,
        // reading only the first row. No cursor, no row or no DATA column leaves the avatar as it
        // was.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            if (cursor == null) {
                return;
            }
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            if (!cursor.moveToFirst() || columnIndex == -1) {
                cursor.close();
                return;
            }
            String picturePath = cursor.getString(columnIndex);
            setExtendedLogs(true);
            // The picked path becomes both the current photo and the avatar, and is flagged as
            // coming from the gallery.
            user.updateCurrentPhoto(getApplicationContext(), picturePath);
            user.updateUserAvatarPath(getApplicationContext(), picturePath);
            user.setPhotoFromGalery(getApplicationContext(), true);
            cursor.close();
            goToUserProfileFragment();

        }
    }

    /**
     * Opens book exploration for one book, optionally jumping to a given habit when habitToSwap is
     * not null.
     */
    public void startExploration(long bookId, Long habitToSwap) {
        Intent bookStartIntent = new Intent(getApplicationContext(), BookHabitsExplorationActivity.class);
        bookStartIntent.putExtra(BookHabitsExplorationActivity.EXTRA_BOOK_ID, bookId);
        if (habitToSwap != null) {
            bookStartIntent.putExtra(BookHabitsExplorationActivity.EXTRA_SWAP_TO_HABIT_ID, habitToSwap);
        }
        startActivity(bookStartIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    /**
     * Opens exploration over an explicit set of habit ids instead of a book.
     */
    public void startExploration(Long habitToSwap, long[] habitsToShow) {
        Intent bookStartIntent = new Intent(getApplicationContext(), BookHabitsExplorationActivity.class);
        bookStartIntent.putExtra(BookHabitsExplorationActivity.EXTRA_HABIT_ID_ARRAY, habitsToShow);
        if (habitToSwap != null) {
            bookStartIntent.putExtra(BookHabitsExplorationActivity.EXTRA_SWAP_TO_HABIT_ID, habitToSwap);
        }
        startActivity(bookStartIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    /**
     * Opens one chapter of a book, identified by the chapter title.
     */
    public void startExploration(BookChaptersEntry entry, long bookId) {
        Intent bookStartIntent = new Intent(getApplicationContext(), BookChapterExplorationActivity.class);
        bookStartIntent.putExtra(BookChapterExplorationActivity.EXTRA_BOOK_ID, bookId);
        bookStartIntent.putExtra(BookChapterExplorationActivity.EXTRA_CHAPTER_TITLE, entry.getTitle());
        startActivity(bookStartIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    /**
     * The ordinals do not match the pager indices (EXPLORE is ordinal 0 but index 1), so code
     * compares against these constants and lets showFragment map them to indices.
     */
    private enum Page {EXPLORE, MYHABITS, PATHS}

    private class OnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            int color;
            // Reads the pager's current item rather than the position argument. Each known index
            // highlights its bottom button by tag; any other index falls to white.
            switch (fragmentsViewPager.getCurrentItem()) {
                case 0:
                    color = R.color.standardHeaderBackground;
                    bottomMenuButtons.onBottomButtonClicked("your.list.frag");
                    break;
                case 1:
                    color = R.color.standardHeaderBackground;
                    bottomMenuButtons.onBottomButtonClicked("edit.books.frag");
                    break;
                case 2:
                    color = R.color.standardHeaderBackground;
                    bottomMenuButtons.onBottomButtonClicked("pathways.frag");
                    break;
                case 3:
                    color = R.color.standardHeaderBackground;
                    bottomMenuButtons.onBottomButtonClicked("settings.frag");
                    break;
                default:
                    color = android.R.color.white;
            }

            // The status bar color is set only on API 23 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().setStatusBarColor(ContextCompat.getColor(MainUserActivity.this, color));
            }

            // Every page change is logged, including changes made by showFragment.
            logVisiblePage();
        }

        @Override
        public void onPageScrollStateChanged(int state) {


        }
    }
}
