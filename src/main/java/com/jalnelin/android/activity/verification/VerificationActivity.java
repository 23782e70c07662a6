/*
 * Shows the user's habits one per page in a swipeable pager and lets the user vote on, edit or
 * remove the habit on the current page. onCreate builds a Verification from the user and habits
 * repositories, filtered by the content type passed in the intent, and closes at once if that
 * Verification has no habits. Page changes drive the top bar title, the button setup, visit
 * logging and the swipe record. Votes go through the Verification; removals go through a
 * confirmation dialog, the user repository and a return to the main habit list. On finish the
 * activity stores whether any page selection happened during the visit.
 */
package com.jalnelin.android.activity.verification;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.jalnelin.android.R;
import com.jalnelin.android.activity.dialog.JalneLinDialogs;
import com.jalnelin.android.activity.habit_summary.HabitsListFragment;
import com.jalnelin.android.activity.habit_summary.MainUserActivity;
import com.jalnelin.android.activity.userHabits.UserOwnHabitsActivity;
import com.jalnelin.android.activity.util.AbstractJalneLinActivity;
import com.jalnelin.android.activity.view.HabitsViewPager;
import com.jalnelin.android.infra.amplitude.AmplitudeWrapper;
import com.jalnelin.android.model.event.EventLogger;
import com.jalnelin.android.model.habit.Habit;
import com.jalnelin.android.model.habit.UserHabitUtils;
import com.jalnelin.android.model.habit.verification.UserHabitVote;
import com.jalnelin.android.model.habit.verification.Verification;
import com.jalnelin.android.model.habit.verification.VerificationFactory;
import com.jalnelin.android.model.repository.HabitsRepository;
import com.jalnelin.android.model.repository.UserRepository;
import com.jalnelin.android.repository.RepositoryFactory;

import java.util.Collection;

public class VerificationActivity extends AbstractJalneLinActivity {
    public static final String EXTRA_SWAP_TO_HABIT_ID = "extra.swap.habit.id";
    public static final String EXTRA_CONTENT_TYPE = "extra.content.type";
    private static final String TAG = VerificationActivity.class.getName();
    /**
     * Set only in userJustSwiped, which runs on every page selection; finish stores its negation.
     */
    private boolean userSwiped = false;
    private View completedItButton;
    private View yesButton;
    private View noButton;
    private View editCustomHabitButton;
    private TextView removeButton;
    private HabitsViewPager habitsViewPager;
    private TextView topBarTitle;
    private TextView habitProgressQuestion;
    private Verification verification;
    private HabitsListFragment.ContentType contentType;

    /**
     * Same effect as voteYes: records a yes vote for the habit on the current page.
     */
    public void actionCompletedClick(View view) {
        voteForHabit(UserHabitVote.VOTE.yes);
    }

    /**
     * Any exception is logged and swallowed so it cannot interrupt finish.
     */
    private void clearFocus() {
        try {
            View view = this.getCurrentFocus();
            if (view != null) {
                view.clearFocus();
            }
        } catch (Exception e) {
            Log.e(TAG, "clearFocus:", e);
        }
    }

    /**
     * Also stores the content type in its field. A missing extra makes valueOf receive null and
     * throw NullPointerException, and an unknown name throws IllegalArgumentException; either is
     * logged and replaced by the all content type, so the screen still opens.
     */
    private Verification createVerification(){
        UserRepository userRepository = RepositoryFactory.getUserRepository(getApplicationContext());
        HabitsRepository habitsRepository = RepositoryFactory.getHabitsRepository(getApplicationContext());

        try {
            contentType = HabitsListFragment.ContentType.valueOf(getIntent().getStringExtra(EXTRA_CONTENT_TYPE));
        } catch (Exception e){
            EventLogger.logError(e);
            contentType = HabitsListFragment.ContentType.all;
        }

        return VerificationFactory.createVerification(userRepository, habitsRepository, contentType);
    }

    public void editCustomHabit(View view) {
        Intent intent = new Intent(VerificationActivity.this, UserOwnHabitsActivity.class);
        intent.putExtra(UserOwnHabitsActivity.EXTRA_HABIT_ID, Long.valueOf(habitsViewPager.getCurrentHabitId()));
        startActivity(intent);
    }

    @Override
    public void finish() {
        clearFocus();
        // Stores true when no page was selected during this visit, for example after pressing back
        // straight away; this also runs when onCreate finishes early because there are no habits.
        RepositoryFactory.getSwipeDialogRepository(getApplicationContext()).setClickedBackBeforeSwipe(!userSwiped);
        super.finish();
    }

    private void goToHabitList() {
        // CLEAR_TOP reuses a MainUserActivity already in the task and closes the activities above
        // it; the current habit id travels with it, and this activity then finishes.
        Intent intent = new Intent(this, MainUserActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra(MainUserActivity.EXTRA_ADDED_HABIT_ID, habitsViewPager.getCurrentHabitId());
        startActivity(intent);
        finish();
    }

    /**
     * Called by refreshButtons before it sets up the edit and remove buttons.
     */
    private void hideButtons() {
        completedItButton.setVisibility(View.GONE);
        noButton.setVisibility(View.GONE);
        yesButton.setVisibility(View.GONE);
        habitProgressQuestion.setVisibility(View.GONE);
    }

    /**
     * Fills the pager and switches it to verification mode. The title is set here only when the
     * intent asks to jump to a given habit id; otherwise this method leaves it untouched.
     */
    private void initHabitsView(Collection<Habit> habits) {
        habitsViewPager.addHabits(habits);
        habitsViewPager.setForVerification(true);

        if (getIntent() != null && getIntent().hasExtra(EXTRA_SWAP_TO_HABIT_ID)) {
            // The default of 0 is not reached because hasExtra was checked first.
            long habitId = getIntent().getLongExtra(EXTRA_SWAP_TO_HABIT_ID, 0);
            habitsViewPager.swapToHabitWithId(habitId);
            updateTopBarTitle(habitsViewPager.getCurrentItem());
        }
    }

    private void initViewRefs() {
        topBarTitle = findViewById(R.id.topBarTitle);
        habitsViewPager = findViewById(R.id.vHabitsPager);
        habitProgressQuestion = findViewById(R.id.vHabitProgressQuestion);
        completedItButton = findViewById(R.id.iCompletedItButton);
        yesButton = findViewById(R.id.yesButton);
        noButton = findViewById(R.id.noButton);
        editCustomHabitButton = findViewById(R.id.editCustomHabitButton);
        removeButton = findViewById(R.id.removeHabitButton);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);

        // The status bar color is changed only on API 23 (M) and above; older versions keep the
        // theme color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.systemBarDarkColor));
        }
        setLightSystemBarText();

        initViewRefs();
        findViewById(R.id.backButton).setOnClickListener(new OnFinishClickListener());

        verification = createVerification();

        // With no habits the activity finishes and skips logging, pager setup and listener
        // registration.
        if (!verification.hasHabits()){
            finish();
        } else {
            AmplitudeWrapper.logVerificationWasVisited();
            initHabitsView(verification.getHabits());
            // The page-change listener is attached only afterwards, so the first page shown,
            // including one reached by swapToHabitWithId, is logged here.
            getEventLogger().logVisitedHabit(habitsViewPager.getCurrentHabitId(), true);
            habitsViewPager.addOnPageChangeListener(new OnHabitPageChangeListener());
            refreshButtons();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the pager's pages each time the activity returns to the foreground.
        if (habitsViewPager != null) {
            habitsViewPager.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Looks up the current page's habit in the Verification, then hides the vote controls, shows
     * the edit button only for custom habits and sets the remove button label.
     */
    private void refreshButtons() {
        long habitId = habitsViewPager.getCurrentHabitId();
        Habit habit = verification.getHabitById(habitId);
        hideButtons();
        setupShareEditButton(habit.isCustomHabit());
        setupRemoveButton();
    }

    /**
     * Called from ConfirmRemoveHabitListener after confirmation; removeHabit deletes the habit and
     * starts the return to the habit list before the pager drops the page.
     */
    void removeCurrentHabit() {
        long habitId = habitsViewPager.getCurrentHabitId();
        removeHabit(habitId);
        habitsViewPager.removeHabit(habitId);
    }

    /**
     * Deletes the user habit in the repository, records the id as user-deleted through
     * UserHabitUtils, logs the removal click and navigates back to the habit list.
     */
    private void removeHabit(long habitId) {
        RepositoryFactory.getUserRepository(getApplicationContext()).deleteUserHabit(habitId);
        UserHabitUtils.setUserDeletedIds(getApplicationContext(), habitId);

        getEventLogger().logRemoveHabitWasClicked(habitId, uuid);

        goToHabitList();
    }

    public void removeOrArchiveCurrentHabit(View view) {
        JalneLinDialogs.showConfirmDeleteHabitDialog(this, new ConfirmRemoveHabitListener(this));
    }

    private void setupRemoveButton() {
        removeButton.setText(R.string.remove);
    }

    private void setupShareEditButton(boolean customHabit) {
        editCustomHabitButton.setVisibility(customHabit ? View.VISIBLE : View.GONE);
    }

    /**
     * Label is the principle or action string plus the 1-based position; for example, a principle
     * at index 2 gives the principle label followed by " #3".
     */
    private void updateTopBarTitle(int index) {
        String habitName = getString(habitsViewPager.getHabits().get(index).isPrinciple() ? R.string.principle : R.string.action);
        String title = habitName + " #" + (index + 1);
        topBarTitle.setText(title);
    }

    /**
     * Saves the current time in the swipe dialog repository and marks this visit as swiped, which
     * finish reads.
     */
    private void userJustSwiped() {
        RepositoryFactory.getSwipeDialogRepository(getApplicationContext()).setLastUserSwipeMillis(System.currentTimeMillis());
        userSwiped = true;
    }

    /**
     * Updates the user habit, then records the vote for the habit on the current page, logs the
     * event and refreshes the buttons; any vote other than yes is logged as no.
     */
    private void voteForHabit(UserHabitVote.VOTE vote) {
        Long oldHabitId = habitsViewPager.getCurrentHabitId();

        verification.updateUserHabit(oldHabitId);
        verification.voteForHabit(oldHabitId, vote);

        if (UserHabitVote.VOTE.yes.equals(vote)) {
            getEventLogger().logHabitEvaluatedYes(oldHabitId, uuid);
        } else {
            getEventLogger().logHabitEvaluatedNo(oldHabitId, uuid);
        }

        refreshButtons();
    }

    public void voteNo(View view) {
        voteForHabit(UserHabitVote.VOTE.no);
    }

    public void voteYes(View view) {
        voteForHabit(UserHabitVote.VOTE.yes);
    }

    private class OnFinishClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
        }
    }

    /**
     * Advances to the next habit page, or finishes the activity when the current page is the last
     * one.
     */
    private class OnProgressDialogNextClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (habitsViewPager.hasNext()) {
                habitsViewPager.next();
            } else {
                finish();
            }
        }
    }

    private class OnHabitPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Rounds the fractional scroll position so the title changes once a drag passes
            // halfway; for example, position 2 with offset 0.6 rounds to 3 and shows "#4".
            int currentIndex = Math.round(position + positionOffset);
            updateTopBarTitle(currentIndex);
        }

        @Override
        public void onPageSelected(int index) {
            // Runs for every selection the pager reports: resets the buttons, logs the visit,
            // records the swipe and sets the title for the new page.
            refreshButtons();
            getEventLogger().logVisitedHabit(habitsViewPager.getCurrentHabitId(), true);
            userJustSwiped();
            updateTopBarTitle(index);
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
    }
}
