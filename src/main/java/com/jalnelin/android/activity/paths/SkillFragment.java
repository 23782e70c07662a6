/*
 * Shows one skill of a pathway: its name and the habits linked to it, both loaded for the skill id
 * held by the activity-scoped PathwaysViewModel. onCreate must run first, because it gets that
 * view model and logs a visit event with the skill id and the device id. onCreateView then builds
 * the views and starts both queries. Tapping an available habit opens the exploration screen for
 * that habit, and tapping a locked one opens the premium plans screen. onResume asks the adapter
 * to redraw its rows, which reloads their stars and lock state.
 */
package com.jalnelin.android.activity.paths;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.jalnelin.android.BaseFragment;
import com.jalnelin.android.R;
import com.jalnelin.android.activity.authorization.DeviceUuidFactory;
import com.jalnelin.android.activity.exploration.BookHabitsExplorationActivity;
import com.jalnelin.android.activity.user.AllPremiumPlansActivity;
import com.jalnelin.android.model.event.EventFactory;
import com.jalnelin.android.model.habit.Habit;
import com.jalnelin.android.model.pathways.PathwayFactory;
import com.jalnelin.android.model.pathways.Skill;
import com.jalnelin.android.model.pathways.SkillHabit;
import com.jalnelin.android.model.repository.HabitsRepository;
import com.jalnelin.android.repository.RepositoryFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SkillFragment extends BaseFragment {

    public static final String TAG = "path.frag";
    /**
     * Set in onCreate; every query here reads the selected skill id from it when the query starts.
     */
    private PathwaysViewModel mPathwaysViewModel;
    private RecyclerView mHabitsRecyclerView;
    private TextView skillName;
    private String uuid;

    /**
     * The skill-habit links are loaded off the main thread, and each link is resolved to its Habit
     * in link order; a link whose habit is not stored is skipped. The adapter is created only when
     * that result arrives, so the list stays empty until then, or for good if the query fails.
     */
    @SuppressLint("CheckResult")
    private void initRecyclerView() {
        PathwayFactory.getSkillHabits(RepositoryFactory.getSkillHabitDao(getContext())).getSkillHabitDao()
                .getSkillHabitsBySkill(mPathwaysViewModel.getCurrentSkillSelectedId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<SkillHabit>>() {
                    @Override
                    public void accept(List<SkillHabit> skillHabits) throws Exception {
                        List<Habit> habits = new ArrayList<>();
                        // The callback is observed on the main thread, so these habit lookups run
                        // there, one per link.
                        HabitsRepository habitsRepository = RepositoryFactory.getHabitsRepository(FacebookSdk.getApplicationContext());
                        for (SkillHabit skillHabit: skillHabits)
                            habits.addAll(habitsRepository.getHabitById(skillHabit.habitId).asSet());
                        // The two listeners split taps by lock state, and SkillHabitAdapter
                        // attaches one or the other to each row as it binds.
                        SkillHabitAdapter adapter = new SkillHabitAdapter(new OnHabitClickListner(), new OnLockClickListener(), habits, FacebookSdk.getApplicationContext());
                        mHabitsRecyclerView.setAdapter(adapter);
                    }
                }, throwable -> Log.e(TAG, "initRecyclerView", throwable));
    }

    private void initializeViews(View view) {
        mHabitsRecyclerView = view.findViewById(R.id.habits_recyclerview);
        mHabitsRecyclerView.setLayoutManager(new LinearLayoutManager(FacebookSdk.getApplicationContext()));
        skillName = view.findViewById(R.id.skill_name_tv);
        // Needs mPathwaysViewModel, so this works only after onCreate has run.
        setSkillName();
    }

    private void refreshRecyclerView() {
        // Until initRecyclerView's result arrives, or before the view exists, there is no adapter
        // and nothing to refresh.
        if (mHabitsRecyclerView != null && mHabitsRecyclerView.getAdapter() != null)
            mHabitsRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @SuppressLint("CheckResult")
    private void setSkillName() {
        // Loads the skill with the selected id and writes its name into the header; the id is read
        // once, when the call starts.
        PathwayFactory.getSkills(RepositoryFactory.getSkillDao(getContext())).getSkillDao()
                .getSkillById(mPathwaysViewModel.getCurrentSkillSelectedId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Skill>() {
                    @Override
                    public void accept(Skill skill) throws Exception {
                        skillName.setText(skill.name);
                    }
                });
    }

    private class OnHabitClickListner implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The tag is the habit id that SkillHabitAdapter sets as a Long when it binds the row,
            // so it unboxes directly.
            long habitId = (Long) view.getTag();
            startExploration(habitId);
        }
    }

    private class OnLockClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            startPurchaseActivity();
        }
    }

    private void startExploration(Long habitId) {
        Intent intent = new Intent(getActivity(), BookHabitsExplorationActivity.class);
        // The id is sent twice: as the only element of the habit id array and as the id to swap
        // to.
        intent.putExtra(BookHabitsExplorationActivity.EXTRA_HABIT_ID_ARRAY, new long[]{habitId});
        intent.putExtra(BookHabitsExplorationActivity.EXTRA_SWAP_TO_HABIT_ID, habitId);
        // The scene-transition bundle animates the change from the hosting activity to the
        // exploration screen.
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());
    }

    private void startPurchaseActivity() {
        Intent intent = new Intent(getActivity(), AllPremiumPlansActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The device id is kept only to tag the pathway events this fragment logs.
        uuid = new DeviceUuidFactory(this.getContext()).getDeviceUuid().toString();
        // The view model is scoped to the hosting activity rather than to this fragment, so its
        // state lives as long as that activity.
        mPathwaysViewModel = ViewModelProviders.of(getActivity()).get(PathwaysViewModel.class);
        EventFactory.createEventLogger(FacebookSdk.getApplicationContext())
                .logPathways("Visited: Skill Page",
                        String.valueOf(mPathwaysViewModel.getCurrentSkillSelectedId()),
                        uuid);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_skill, container, false);
        // The back button behaves like the system back key; requireNonNull throws if the fragment
        // is no longer attached.
        view.findViewById(R.id.backButton).setOnClickListener((v) -> Objects.requireNonNull(getActivity()).onBackPressed());
        initializeViews(view);
        // Runs after initializeViews, so the RecyclerView and its layout manager exist when the
        // adapter is set.
        initRecyclerView();
        return view;
    }

    @Override
    public void updateView() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows on each return to this screen, so stars and lock icons are read again.
        refreshRecyclerView();
    }
}
