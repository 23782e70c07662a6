/*
 * Shows the signed-in user's in-progress habits as a list, or a welcome panel when there are none.
 * The list is reloaded from the user and habit repositories on every resume. updateView, which
 * BaseFragment callers invoke, only refreshes the progress of the rows already shown. A tapped
 * habit opens VerificationActivity with the habit id and this fragment's content type.
 */
package com.jalnelin.android.activity.habit_summary;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.FacebookSdk;
import com.jalnelin.android.BaseFragment;
import com.jalnelin.android.MultiProjectUtils;
import com.jalnelin.android.R;
import com.jalnelin.android.activity.util.HtmlUtils;
import com.jalnelin.android.activity.util.LinearLayoutMoreContentAvailable;
import com.jalnelin.android.activity.verification.VerificationActivity;
import com.jalnelin.android.activity.view.UserHabitsListView;
import com.jalnelin.android.model.habit.HabitFactory;
import com.jalnelin.android.model.habit.UserHabitsWrapper;
import com.jalnelin.android.repository.RepositoryFactory;

public class HabitsListFragment extends BaseFragment {

    public static final String TAG = "habit.list.frag";
    public static final String EXTRA_CONTENT_TYPE = "extra.content.type";

    private ScrollView containerScrollView;
    private UserHabitsListView habitsList;

    /**
     * Read from the arguments in onCreate and passed on unchanged in each habit click intent.
     */
    private ContentType contentType;

    private View topListIndicator;
    private View bottomListIndicator;
    private LinearLayoutMoreContentAvailable listViewMoreElementsIndicator;

    private Handler handler;

    private View welcomeToSkillMentorPanel;

    private boolean firstRun;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
        firstRun = true;

        // Falls back to ContentType.all when the argument is absent. A stored value must match an
        // enum constant name exactly, because valueOf throws IllegalArgumentException for anything
        // else.
        String contentType = getArguments().getString(EXTRA_CONTENT_TYPE,  ContentType.all.name());
        this.contentType = ContentType.valueOf(contentType);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_habits_list, container, false);

        TextView welcomeToAppTv = fragment.findViewById(R.id.welcome_to_app_tv);
        // Both welcome texts are looked up by resource name through MultiProjectUtils, not by a
        // compiled R.string id.
        welcomeToAppTv.setText(MultiProjectUtils.getStringResourcesForId(FacebookSdk.getApplicationContext(), "welcomeToApp"));
        TextView welcomeToAppPanelTv = fragment.findViewById(R.id.welcome_to_app_panel_tv);
        welcomeToAppPanelTv.setText(MultiProjectUtils.getStringResourcesForId(FacebookSdk.getApplicationContext(), "welcomeToAppPanelText"));

        // Must run before the click listener is set, because habitsList stays null until these
        // lookups fill it.
        initViewsReferences(fragment);

        habitsList.setOnHabitClickListener(new OnHabitClickListener());

        setBottomQuote(fragment);
        return fragment;
    }

    private void initViewsReferences(View parentView) {
        topListIndicator = parentView.findViewById(R.id.hsTopListIndicator);
        bottomListIndicator = parentView.findViewById(R.id.hsBottomListIndicator);
        habitsList = parentView.findViewById(R.id.hsHabitsList);
        containerScrollView = parentView.findViewById(R.id.hsContainerScroll);
        welcomeToSkillMentorPanel = parentView.findViewById(R.id.welcomeToSkillMentorPanel);
    }

    private void setBottomQuote(View view) {
        TextView gandhiQuote = view.findViewById(R.id.gandhiQuote);
        gandhiQuote.setText(HtmlUtils.fromHtml(getContext(), R.string.gandhiQuote));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume shows habits that were added, completed or removed while
        // another screen was in front.
        refreshUserHabitsList();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Built once per fragment view; onDestroyView drops it. It needs the views found in
        // onCreateView, which is why it lives here and not in onCreate.
        if (listViewMoreElementsIndicator == null) {
            listViewMoreElementsIndicator = new LinearLayoutMoreContentAvailable(topListIndicator,
                    bottomListIndicator, containerScrollView);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping it makes the next onStart build a fresh indicator bound to the new view's
        // scroll view and indicator views.
        listViewMoreElementsIndicator = null;
    }

    /**
     * For example, a user with two habits in progress gets both rows and a hidden welcome panel,
     * and a user with none gets an empty list and a visible panel.
     */
    void refreshUserHabitsList() {
        UserHabitsWrapper userHabits = HabitFactory.loadAllInProgressUserHabits(
                RepositoryFactory.getUserRepository(getContext()),
                RepositoryFactory.getHabitsRepository(getContext()));
        if (userHabits.hasHabits()) {
            presentUserHabits(userHabits);
            welcomeToSkillMentorPanel.setVisibility(View.GONE);
        } else {
            // Clears rows left from an earlier load, so a list that has just become empty does not
            // keep showing old habits.
            habitsList.removeAllViews();
            welcomeToSkillMentorPanel.setVisibility(View.VISIBLE);

        }
    }

    private void presentUserHabits(UserHabitsWrapper userHabits) {
        habitsList.setVisibility(View.VISIBLE);
        habitsList.setHabits(userHabits);
    }

    @Override
    public void updateView() {
        // Reloads the same in-progress set as refreshUserHabitsList, but only refreshes the rows'
        // progress listeners without rebuilding the list or toggling the welcome panel.
        UserHabitsWrapper inProgressUserHabits = HabitFactory.loadAllInProgressUserHabits(
                RepositoryFactory.getUserRepository(getContext()),
                RepositoryFactory.getHabitsRepository(getContext()));
        habitsList.refreshProgressListeners(inProgressUserHabits);
    }

    /**
     * The constant names are the strings stored under EXTRA_CONTENT_TYPE and parsed back with
     * valueOf, so renaming a constant breaks any value already written.
     */
    public enum ContentType {actions, principles, all, completed}

    private class OnHabitClickListener implements UserHabitsListView.OnHabitSelected {

        @Override
        public void onHabitSelected(long habitId, long bookId) {
            // Carries the same two extras that MainUserActivity.createHabitOnListIntent builds for
            // a habit deep link.
            Intent showHabitIntent =
                    new Intent(getContext(), VerificationActivity.class)
                            .putExtra(VerificationActivity.EXTRA_SWAP_TO_HABIT_ID, habitId)
                            .putExtra(EXTRA_CONTENT_TYPE, contentType.name());
            startActivity(showHabitIntent);
        }
    }
}
