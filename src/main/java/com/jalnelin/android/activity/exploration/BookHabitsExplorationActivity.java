/*
 * Shows a pager of habits taken from a book chapter, an explicit id array or a whole book, keeps
 * only those available to the user, and lets the user add the current habit to their list or
 * remove it. Adding stores the habit and then opens a time picker for its push notification.
 * Picking a time saves it and skipping keeps the habit; both return to the main list. Cancelling
 * the picker removes the habit again. Page changes refresh the buttons, update the title and log
 * visits, and a swipe is recorded in the swipe-dialog repository, which finish reads back. The
 * flags below are shared between onCreate, the click listeners and the page listener.
 */
package com.jalnelin.android.activity.exploration;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.crashlytics.android.Crashlytics;
import com.jalnelin.android.R;
import com.jalnelin.android.activity.dialog.JalneLinDialogs;
import com.jalnelin.android.activity.habit_summary.MainUserActivity;
import com.jalnelin.android.activity.util.AbstractJalneLinActivity;
import com.jalnelin.android.activity.view.HabitsViewPager;
import com.jalnelin.android.infra.exception.ApplicationInvalidStateException;
import com.jalnelin.android.model.habit.Habit;
import com.jalnelin.android.model.habit.UserHabit;
import com.jalnelin.android.model.habit.UserHabitPushNotificationTime;
import com.jalnelin.android.model.habit.UserHabitUtils;
import com.jalnelin.android.model.habit.UserHabits;
import com.jalnelin.android.model.habit.util.HabitUtils;
import com.jalnelin.android.model.repository.UserRepository;
import com.jalnelin.android.repository.RepositoryFactory;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BookHabitsExplorationActivity extends AbstractJalneLinActivity {

    /**
     * onCreate checks these in order: a chapter title, which also needs a nonzero book id, then an
     * id array, then the book id alone. The swap id picks the first page shown.
     */
    public static final String EXTRA_BOOK_ID = "extra.book.id";
    public static final String EXTRA_CHAPTER_TITLE = "extra.chapter.title";
    public static final String EXTRA_SWAP_TO_HABIT_ID = "extra.swap.habit.id";
    public static final String EXTRA_HABIT_ID_ARRAY = "extra.habit.id.array";
    private HabitsViewPager habitsViewPager;
    // True if the add or remove button was clicked.
    private boolean wasAddOrRemoveButtonClicked;
    // True if the user clicked the next or previous buttons.
    private boolean userClickedNextPreviousButton = true;
    // True if the user swiped.
    private boolean userSwiped = false;

    private Button addButton;
    private TextView topBarTitle;
    private TextView removeHabitButton;
    /**
     * After onCreate this holds only the habits that pass filterHabits, in the order the pager
     * shows them.
     */
    private List<Habit> habits;
    /**
     * Loaded once in onCreate; add and remove change this object, and refreshAddRemoveButton reads
     * it to decide the button states.
     */
    private UserHabits userHabits;

    /**
     * Package-private so ConfirmRemoveHabitListener can call it; the time picker's cancel listener
     * calls it too. It marks the id as deleted by the user, removes it, refreshes the buttons and
     * logs the removal before leaving the screen.
     */
    void removeHabit() {
        long currentHabitId = this.habitsViewPager.getCurrentHabitId();

        UserHabitUtils.setUserDeletedIds(getApplicationContext(), currentHabitId);

        userHabits.removeHabit(currentHabitId);
        informUserHabitWasDeleted();
        refreshButtonsView();
        getEventLogger().logRemoveHabitWasClicked(currentHabitId, uuid);
        wasAddOrRemoveButtonClicked = true;
        goToHabitList();
    }

    private void goToHabitList() {
        // CLEAR_TOP reuses an existing main activity and closes everything above it. The current
        // habit id is passed whether it was just added or removed.
        startActivity(new Intent(this, MainUserActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra(MainUserActivity.EXTRA_ADDED_HABIT_ID, habitsViewPager.getCurrentHabitId()));
        // Runs the overridden finish, so the swipe flag is stored on this path too.
        finish();
    }

    public void addHabit(View v) {
        addUserHabit(v);
    }

    /**
     * The habit is stored before the picker opens, so the picker finds it as a user habit. The log
     * gets the ids of the whole list, including the new one.
     */
    private void addUserHabit(View v) {
        long habitId = habitsViewPager.getCurrentHabitId();
        userHabits.addUserHabit(habitId);
        new OnHabitAddedConfirmClicked().onClick(v);
        getEventLogger().logAddHabitWasClicked(
                habitId,
                HabitUtils.getHabitsIds(userHabits.getUserHabits())
                , uuid);
    }

    private void informUserHabitWasDeleted() {
        Toast.makeText(this, getResources().getString(R.string.epHabitWasDeleted), Toast.LENGTH_SHORT).show();
    }

    private Habit getHabitById(long id) {
        for (Habit h : habits) {
            if (h.getId().equals(id)) {
                return h;
            }
        }
        return null;
    }

    /**
     * Keeps the input order and returns a new list, leaving the argument unchanged.
     */
    private List<Habit> filterHabits(List<Habit> habits) {
        List<Habit> filtered = new ArrayList<>();
        for (Habit h : habits) {
            if (HabitUtils.isHabitAvailableToUser(getApplicationContext(), h.getId())) {
                filtered.add(h);
            }
        }
        return filtered;
    }

    /**
     * The flag is stored before the dialog shows, so it appears at most once even if this screen
     * is reopened. A screen that is already closing neither shows it nor stores the flag.
     */
    private void initFirstHabitShowDialog(UserRepository userRepository) {
        if (!isFinishing() && !userRepository.hasUserSeenAnyHabitDetails()) {
            userRepository.setUserHasSeenAnyHabitDetails();
            JalneLinDialogs.showFirstHabitDialog(this);
        }
    }

    /**
     * Must run after setContentView, or every lookup returns null.
     */
    private void initializeViewRefs() {
        topBarTitle = findViewById(R.id.topBarTitle);
        removeHabitButton = findViewById(R.id.removeHabitButton);
        habitsViewPager = findViewById(R.id.epHabitsViewPager);
        addButton = findViewById(R.id.epAddRemoveHabit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exploration);

        initializeViewRefs();

        findViewById(R.id.backButton).setOnClickListener(new OnClickFinishActivityListener());


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.systemBarDarkColor));
        }
        setLightSystemBarText();

        UserRepository userRepository = RepositoryFactory.getUserRepository(getApplicationContext());
        // Loaded before the habit list so that refreshButtonsView can check membership for the
        // first page.
        userHabits = userRepository.loadAllUserHabits();

        // A default of 0 stands for a missing book id; the two branches that need a book stop on
        // it.
        long bookId = getIntent().getLongExtra(EXTRA_BOOK_ID, 0);
        if (getIntent().hasExtra(EXTRA_CHAPTER_TITLE)) {
            if (bookId == 0) {
                // Records the invalid state as a non-fatal report and closes the screen before any
                // habit is loaded.
                Crashlytics.logException(new ApplicationInvalidStateException("Book id is 0."));
                finish();
                return;
            }
            String chapterTitle = getIntent().getStringExtra(EXTRA_CHAPTER_TITLE);
            habits = HabitUtils.getHabitListFromBookForChapterWithTitle(getApplicationContext(),
                    bookId,
                    chapterTitle);
        }
        else if (getIntent().hasExtra(EXTRA_HABIT_ID_ARRAY)) {
            long[] habitIdArray = getIntent().getLongArrayExtra(EXTRA_HABIT_ID_ARRAY);
            if (habitIdArray.length == 0) {
                finish();
            }
            // The set drops duplicate ids while keeping the order in which they first appear; for
            // example, {5, 3, 5} becomes {5, 3}.
            Set<Long> habitIdSet = new LinkedHashSet<>();
            for(long id : habitIdArray) {
                habitIdSet.add(id);
            }
            habits = new ArrayList<>(RepositoryFactory.getHabitsRepository(getApplicationContext())
                    .getAllHabitsById(habitIdSet));
            if(habits.size() == 0) {
                finish();
            }
        }
        else {
            if (bookId == 0) {
                Crashlytics.logException(new ApplicationInvalidStateException("Book id is 0."));
                finish();
                return;
            }
            habits = HabitUtils.getHabitListFromBook(getApplicationContext(), bookId);
        }
        // Applied to all three sources, so a list can end up empty even when the source was not.
        habits = filterHabits(habits);
        if (habits.isEmpty()) {
            finish();
        } else {
            habitsViewPager.addHabits(habits);
            // Added before the jump, so the jump's page selection reaches this listener while
            // userClickedNextPreviousButton is still true and is not counted as a swipe.
            habitsViewPager.addOnPageChangeListener(new OnHabitViewChangeListener());
            if (getIntent().hasExtra(EXTRA_SWAP_TO_HABIT_ID)) {
                habitsViewPager.swapToHabitWithId(getIntent().getLongExtra(EXTRA_SWAP_TO_HABIT_ID, 0));
                // Sets the title for the page the jump landed on.
                updateTopBarTitle(habitsViewPager.getCurrentItem());
            }
            // The jump above, if any, is over: every later page selection is the user's.
            userClickedNextPreviousButton = false;

            // This is the same view as addButton.
            View addRemoveButton = findViewById(R.id.epAddRemoveHabit);
            addRemoveButton.setOnClickListener(new AddHabitOnClickListener());
            removeHabitButton.setOnClickListener(new RemoveHabitOnClickListener());

            refreshButtonsView();
            // The page listeners fire only on page changes, so the first visible habit is logged
            // here.
            getEventLogger().logVisitedHabit(habitsViewPager.getCurrentHabitId(), false);
            // Added after the jump and after the log line above, so the initial page is logged
            // only once.
            habitsViewPager.addOnPageChangeListener(
                    new LogHabitWasVisitedToAmplitude(habits, eventLogger, false));
        }

        // Also runs when the list was empty; the isFinishing check inside keeps the dialog from
        // showing then.
        initFirstHabitShowDialog(userRepository);
    }

    private void refreshButtonsView() {
        refreshAddRemoveButton();
    }

    private void refreshAddRemoveButton() {
        long currentHabitId = habitsViewPager.getCurrentHabitId();
        // A habit counts as completed when the repository has a completed-habit record for it.
        boolean isCompleted = RepositoryFactory.getUserRepository(getApplicationContext()).getCompletedHabit(currentHabitId) != null;
        boolean isInList = userHabits.hasHabit(currentHabitId);
        setAddButtonActive(!isInList);
        setupRemoveButton(isInList, isCompleted);
    }

    /**
     * Visibility depends only on isCompleted: the remove action is shown only for completed
     * habits.
     */
    private void setupRemoveButton(boolean currentHabitInListProgress, boolean isCompleted) {
        if (isCompleted) {
            removeHabitButton.setVisibility(View.VISIBLE);
            removeHabitButton.setText(R.string.remove);
        } else {
            removeHabitButton.setVisibility(View.GONE);
        }
    }

    /**
     * The enabled state, the background and the text switch together, so a disabled button reads
     * as already on the list.
     */
    private void setAddButtonActive(boolean active) {
        addButton.setEnabled(active);
        addButton.setBackground(ContextCompat.getDrawable(this,
                active ? R.drawable.red_button_background : R.drawable.red_button_background_inactive));
        addButton.setText(active ? R.string.addToMyList : R.string.alreadyOnYourList);
    }

    /**
     * A null argument leaves that setting unchanged, and the time is set only when both hour and
     * minute are given. The current habit must already be a user habit, as it is after
     * addUserHabit.
     */
    private void setUserHabitPushNotification(Integer hour, Integer minute, Boolean on) {
        long habitId = habitsViewPager.getCurrentHabitId();
        UserRepository userRepository = RepositoryFactory.getUserRepository(getApplicationContext());
        UserHabit userHabit = userRepository.getUserHabit(habitId);
        if (hour != null && minute != null) {
            userHabit.setPushNotificationTime(hour, minute);
        }
        if (on != null) {
            userHabit.setPushNotificationOn(on);
        }
        userRepository.updateUserHabit(userHabit);
    }

    private void updateTopBarTitle(int position) {
        // For example, a principle at position 2 gets the title "<principle> #3", since positions
        // start at 0.
        String habitType = habitsViewPager.getHabits().get(position).isPrinciple() ? getString(R.string.principle) :
                getString(R.string.action);
        String title = habitType + " #" + (position + 1);
        topBarTitle.setText(title);
    }

    /**
     * The time of the swipe goes to the swipe-dialog repository, and the flag goes to finish.
     */
    private void userJustSwiped() {
        RepositoryFactory.getSwipeDialogRepository(getApplicationContext())
                .setLastUserSwipeMillis(System.currentTimeMillis());
        userSwiped = true;
    }

    /**
     * Every exit through finish, including the early ones in onCreate, stores whether the user
     * left without ever swiping.
     */
    @Override
    public void finish() {
        RepositoryFactory.getSwipeDialogRepository(getApplicationContext())
                .setClickedBackBeforeSwipe(!userSwiped);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private class OnHabitViewChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The title follows the page that covers more of the screen; for example, position 1
            // with offset 0.6 rounds to 2, the third habit.
            int selectedHabit = Math.round(position + positionOffset);
            updateTopBarTitle(selectedHabit);
        }

        @Override
        public void onPageSelected(int position) {
            // The buttons are refreshed for the newly selected habit before the swipe is
            // classified.
            refreshButtonsView();
            if (wasAddOrRemoveButtonClicked) {
                wasAddOrRemoveButtonClicked = false;
            }
            // The flag is true only while onCreate jumps to the requested habit, so that jump is
            // not counted as a swipe.
            if (userClickedNextPreviousButton) {
                userClickedNextPreviousButton = false;
            } else {
                userJustSwiped();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // unused
        }
    }

    /**
     * The flag is set only after addHabit has returned, which is after the time picker was shown.
     */
    private class AddHabitOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            addHabit(v);
            wasAddOrRemoveButtonClicked = true;
        }
    }

    private class RemoveHabitOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
                // This only opens the confirmation; the removal runs through the listener handed
                // to the dialog.
                JalneLinDialogs.showConfirmDeleteHabitDialog(BookHabitsExplorationActivity.this,
                        new ConfirmRemoveHabitListener(BookHabitsExplorationActivity.this));
        }
    }

    private class OnTimePicked implements TimePickerDialog.OnTimeSetListener {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Picking a time also turns notifications on for the habit.
            setUserHabitPushNotification(hourOfDay, minute, true);
            goToHabitList();
        }
    }

    private class OnHabitAddedConfirmClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            long habitId = habitsViewPager.getCurrentHabitId();
            UserHabit habit = RepositoryFactory.getUserRepository(
                    getApplicationContext()).getUserHabit(habitId);
            int timeHour = UserHabitPushNotificationTime.DEFAULT_HOUR;
            int timeMinute = UserHabitPushNotificationTime.DEFAULT_MINUTE;
            // A user habit without a stored time, or no user habit at all, falls back to the
            // default hour and minute.
            boolean hasTimeSet = habit != null && habit.getPushNotificationTime() != null;
            if (hasTimeSet) {
                timeHour = habit.getPushNotificationTime().getHour();
                timeMinute = habit.getPushNotificationTime().getMinute();
            }
            showPushTimePickerDialog(timeHour, timeMinute);
        }
    }

    /**
     * The clock format follows the system 24-hour setting. The negative button keeps the added
     * habit and leaves without saving a time, while cancelling the dialog undoes the add.
     */
    private void showPushTimePickerDialog(final int timeHour, final int timeMinute) {
        TimePickerDialog tpd = new TimePickerDialog(this,
                R.style.TimePickerDialogTheme,
                new OnTimePicked(), timeHour,
                timeMinute,
                DateFormat.is24HourFormat(getApplicationContext()));
        // Clears the window background so that only the dialog theme's own background shows.
        tpd.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tpd.setButton(TimePickerDialog.BUTTON_NEGATIVE, getResources().getString(R.string.epPushDialogCancel), new PushDialogSkipButtonClicked());
        tpd.setOnCancelListener(new CustomOnCancelListener());
        tpd.setMessage(getResources().getString(R.string.epPushDialogTitle));
        tpd.show();

        // changing the positive button text, need to be done after show() is executed.
        tpd.getButton(TimePickerDialog.BUTTON_POSITIVE).setText(
                getResources().getString(R.string.epPushDialogOk));
    }

    private class PushDialogSkipButtonClicked implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            BookHabitsExplorationActivity.this.goToHabitList();
        }
    }

    private class CustomOnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancelling the picker by back or by touching outside it removes the habit that was
            // just added.
            BookHabitsExplorationActivity.this.removeHabit();
        }
    }

    private class OnClickFinishActivityListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The back button in the layout closes the screen through the overridden finish.
            finish();
        }
    }
}
