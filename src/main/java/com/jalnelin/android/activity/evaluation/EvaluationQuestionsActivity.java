/*
 * Hosts the evaluation of one habit. It reads the habit id from the intent and loads that habit
 * into the activity-scoped view model before any page is created, then shows
 * PreEvaluationPageFragment in fragment_view. The back key, the back button and the done button
 * all finish the activity, so pages on the fragment back stack are never stepped through one by
 * one.
 */
package com.jalnelin.android.activity.evaluation;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.google.common.base.Optional;
import com.jalnelin.android.R;
import com.jalnelin.android.activity.evaluation.view_model.EvaluationQuestionsViewModel;
import com.jalnelin.android.activity.util.AbstractJalneLinActivity;
import com.jalnelin.android.model.habit.Habit;
import com.jalnelin.android.repository.RepositoryFactory;

public class EvaluationQuestionsActivity extends AbstractJalneLinActivity {

    public static final String EXTRA_HABIT_ID = "extra.habit.id";

    private TextView doneButton;

    private EvaluationQuestionsViewModel mViewModel;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, the id defaults to 0.
        long habitId = getIntent().getLongExtra(EXTRA_HABIT_ID, 0);
        mViewModel = ViewModelProviders.of(this).get(EvaluationQuestionsViewModel.class);
        // Loaded synchronously before the first fragment is added, so pages can read the habit in
        // their own onCreate and onCreateView.
        getHabitById(habitId);
        setContentView(R.layout.activity_evaluation_questions);
        // The status bar colour is applied only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.mainAppBackgroundColor));
        }
        findViewById(R.id.backButton).setOnClickListener(new OnClickFinishActivityListener());
        doneButton = findViewById(R.id.doneButton);
        doneButton.setOnClickListener(new OnClickFinishActivityListener());
        Fragment fragment = new PreEvaluationPageFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.fragment_view, fragment, null);
        ft.commit();
    }

    private void getHabitById(long habitId){
        Optional<Habit> habit = RepositoryFactory.getHabitsRepository(getApplicationContext())
                .getHabitById(habitId);
        // Guava's Optional.get throws IllegalStateException when no habit has this id.
        mViewModel.setHabit(habit.get());
    }
    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private class OnClickFinishActivityListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }
}
