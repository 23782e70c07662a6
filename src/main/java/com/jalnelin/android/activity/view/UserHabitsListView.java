/*
 * Shows the user's habits as a vertical list of rows and later fills each row with its progress
 * ring and stars. setHabits drops pending queries, removes rows whose habit is gone, then adds new
 * rows one at a time: each new habit waits for a background query before the walk moves on, so
 * rows are appended in list order. Half a second later refreshProgressListeners queries the
 * evaluation data for every row present and unlocks its progress and stars. The code treats each
 * row's tag as its habit id, a Long, and uses it for lookup, removal and refresh. Every
 * subscription goes into one CompositeDisposable, which is cleared on a new setHabits call and on
 * detach.
 */
package com.jalnelin.android.activity.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import at.grabner.circleprogress.CircleProgressView;

import com.facebook.FacebookSdk;
import com.jalnelin.android.R;
import com.jalnelin.android.model.evaluation.EvaluationFactory;
import com.jalnelin.android.model.evaluation.EvaluationResult;
import com.jalnelin.android.model.habit.Habit;
import com.jalnelin.android.model.habit.UserHabit;
import com.jalnelin.android.model.habit.UserHabitsWrapper;
import com.jalnelin.android.repository.RepositoryFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class UserHabitsListView extends LinearLayout {
    /**
     * Read at click time by every row's click listener, so a listener set after the rows exist
     * still applies; when null, clicks do nothing.
     */
    private OnHabitSelected onHabitClickListener;
    // The pending queries and the delayed refresh end when the view leaves the window.
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final Handler handler = new Handler();

    public UserHabitsListView(Context context) {
        super(context);
    }

    public UserHabitsListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UserHabitsListView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public UserHabitsListView(Context context, AttributeSet attrs, int defStyle, int styleId) {
        super(context, attrs, defStyle, styleId);
    }

    /**
     * Inside the anonymous Consumer below, `this` is the Consumer, so this helper supplies the
     * layout as the parent for the new row.
     */
    private ViewGroup getThisViewGroup() {
        return this;
    }

    /**
     * Walks the habits recursively from index i. A new habit continues the walk only inside its
     * query callback, while other cases continue at once. For example, with [A new, B existing
     * custom, null], A's query finishes and A is added, B's title is synced, the null is skipped,
     * and at index 3 the divider of the last row is hidden.
     */
    private void addNewHabits(final List<Habit> habits, final int i) {
        if (i < habits.size()) {
            final Habit habit = habits.get(i);

            // Because the next step starts only after addView, a duplicate id later in the list
            // finds the row already present and is not added twice.
            if (habit != null && this.findViewWithTag(habit.getId()) == null) {
                disposables.add(EvaluationFactory.getEvaluationQuestionSequency(
                        RepositoryFactory.getEvaluationQuestionSequencyDao(getContext()))
                        .getEvaluationQuestionSequencyDao()
                        .isEvaluationQuestionSequencyForHabit(habit.getId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        View view;
                        // A count above zero means the habit has an evaluation question sequence,
                        // and the factory is told so through the boolean flag.
                        if (integer > 0) {
                            view = HabitViewFactory.createUserHabitView(getContext(),
                                    habit,
                                    getThisViewGroup(),
                                    new OnHabitViewClickListener(habit.getId(), habit.getBookId()),
                                    true, i);
                        } else {
                            view = HabitViewFactory.createUserHabitView(getContext(),
                                    habit,
                                    getThisViewGroup(),
                                    new OnHabitViewClickListener(habit.getId(), habit.getBookId()),
                                    false, i);
                        }
                        addView(view);
                        // If the subscription is disposed before the callback runs, the walk stops
                        // here and the habits after this one are not added by this call.
                        addNewHabits(habits, i + 1);
                    }
                }));
            } else  if (habit != null && habit.isCustomHabit()) {
                View customHabit = this.findViewWithTag(habit.getId());
                TextView habitTitleTextView = customHabit.findViewById(R.id.hsHabitShortTitle);

                if (!habit.getTitle().equals(habitTitleTextView.getText().toString())) {
                    habitTitleTextView.setText(habit.getTitle());
                }

                addNewHabits(habits, i + 1);
            } else {
                addNewHabits(habits, i + 1);
            }
        } else if (getChildCount() > 0) {
            // The walk has passed the last habit, so every view is added and the child that is
            // last now is the list's last row; its divider is hidden.
            View child = getChildAt(getChildCount() - 1);
            View dividerLine = child.findViewById(R.id.hsDividerLine);

            // Row layouts without a divider are left as they are.
            if (dividerLine != null)
                dividerLine.setVisibility(INVISIBLE);
        }
    }

    /**
     * Collects the rows first and removes them afterwards, because removing inside the index loop
     * would shift later children down and skip the one after each removal.
     */
    private void removeHabits(UserHabitsWrapper userHabitsWrapper) {
        List<View> toRemove = new ArrayList<>(getChildCount());

        for (int i = 0; i < getChildCount(); i ++) {
            View childAt = getChildAt(i);
            // The cast requires every child's tag to be a Long; a tag of any other type throws
            // here.
            Long habitId = (Long) childAt.getTag();

            if (!userHabitsWrapper.hasHabit(habitId)) {
                toRemove.add(childAt);
            }
        }

        for (View view : toRemove) {
            removeView(view);
        }
    }

    /**
     * For each row, a habit missing from the wrapper only hides the row and does not remove it.
     * Otherwise two queries run: one unlocks the row when a question sequence exists, and one
     * shows the last evaluation result as progress and colours the stars.
     */
    public void refreshProgressListeners(final UserHabitsWrapper userHabitsWrapper) {
        for (int i = 0; i < getChildCount(); i ++) {
            final View view = getChildAt(i);
            final Long habitId = (Long) view.getTag();
            final UserHabit userHabit = userHabitsWrapper.getUserHabitById(habitId);

            if (userHabit == null) {
                view.setVisibility(View.GONE);
            } else {
                final CircleProgressView progressView = view.findViewById(R.id.habitProgress);
                final ImageView padlockImageView = view.findViewById(R.id.hsPadlockImage);
                disposables.add(EvaluationFactory.getEvaluationQuestionSequency(
                        RepositoryFactory.getEvaluationQuestionSequencyDao(getContext()))
                        .getEvaluationQuestionSequencyDao()
                        .isEvaluationQuestionSequencyForHabit(habitId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                if (integer > 0) {
                                    view.findViewById(R.id.stars_layout).setVisibility(VISIBLE);
                                    progressView.setVisibility(VISIBLE);
                                    padlockImageView.setVisibility(GONE);
                                }
                            }
                        }));

                disposables.add(EvaluationFactory.getEvaluationResults(RepositoryFactory
                        .getEvaluationResultDao(FacebookSdk.getApplicationContext()))
                        .getEvaluationResultDao()
                        .getLastEvaluationResultForHabit(habitId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(e -> Log.e("getHabitProgress", "doOnError", e))
                        .subscribe(new Consumer<EvaluationResult>() {
                            @Override
                            public void accept(EvaluationResult result) throws Exception {
                                progressView.setVisibility(VISIBLE);
                                view.findViewById(R.id.stars_layout).setVisibility(VISIBLE);
                                padlockImageView.setVisibility(GONE);
                                // The progress is read as a fraction and turned into a whole
                                // percent for the ring, so 0.734 becomes 73.4 and rounds to 73.
                                setProgressResult(progressView,
                                        Math.round(result.progress / 0.01F));
                                getStarsColor(view, habitId);
                            }
                        }));
                // Tags the ring with the habit id of the user habit this refresh used.
                progressView.setTag(Long.valueOf(userHabit.getHabitId()));
            }
        }
    }

    private void setProgressResult(CircleProgressView progressView, int result) {
        progressView.setValue(result);
    }

    /**
     * Runs the last-result query again, just for the stars. defaultIfEmpty turns "no result yet"
     * into progress -1, which the callback treats as nothing to colour.
     */
    private void getStarsColor(View view, long habitId) {
        disposables.add(EvaluationFactory.getEvaluationResults(RepositoryFactory
                .getEvaluationResultDao(FacebookSdk.getApplicationContext()))
                .getEvaluationResultDao()
                .getLastEvaluationResultForHabit(habitId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .defaultIfEmpty(new EvaluationResult(-1, new Date(new java.util.Date().getTime()), 1))
                .subscribe(new Consumer<EvaluationResult>() {
                    @Override
                    public void accept(EvaluationResult result) throws Exception {
                        if (result.progress != -1) {
                            setStarsColor(view, result.progress);
                        }
                    }
                }));
    }

    /**
     * Converts the fraction to a truncated percent and colours the stars cumulatively: 0.6 gives
     * 60 and one star, 0.8 gives 80 and two stars, and only an exact 100 lights the third. The
     * method only adds colour filters and never clears one.
     */
    private void setStarsColor(View view, float result) {
        final ImageView firstStarImageView = view.findViewById(R.id.first_star_imageview);
        final ImageView secondStarImageView = view.findViewById(R.id.second_star_imageview);
        final ImageView thirdStarImageView = view.findViewById(R.id.third_star_imageview);
        int bound = (int) (result / 0.01);

        if (bound >= 50) {
            firstStarImageView.setColorFilter(ContextCompat.getColor(FacebookSdk.getApplicationContext(), R.color.mainAppColor));
        }

        if (bound >= 75) {
            secondStarImageView.setColorFilter(ContextCompat.getColor(FacebookSdk.getApplicationContext(), R.color.mainAppColor));
        }

        if (bound == 100) {
            thirdStarImageView.setColorFilter(ContextCompat.getColor(FacebookSdk.getApplicationContext(), R.color.mainAppColor));
        }
    }

    public void setHabits(final UserHabitsWrapper userHabitsWrapper) {
        // Copies the habits into a list, because the recursive walk needs index access.
        final List<Habit> sortedHabits = new ArrayList<>();

        for (Habit habit : userHabitsWrapper.getHabits()) {
            sortedHabits.add(habit);
        }

        // An earlier call's queries still pending are dropped, so they add no second view for a
        // habit that this call adds.
        disposables.clear();
        // Stale rows go before new ones are added, so a habit that was removed and added again is
        // not matched against an old row.
        removeHabits(userHabitsWrapper);
        addNewHabits(sortedHabits, 0);

        // The refresh runs 500 ms later and covers only the children present then. Views still
        // waiting on their query are not refreshed by this call. The handler is bound to the
        // Looper of the thread that built the view.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshProgressListeners(userHabitsWrapper);
            }
        }, 500);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the in-flight queries so their callbacks no longer touch this detached view.
        disposables.clear();
        // Cancels the delayed progress refresh that setHabits posted.
        handler.removeCallbacksAndMessages(null);
    }

    public void setOnHabitClickListener(OnHabitSelected onHabitClickListener) {
        this.onHabitClickListener = onHabitClickListener;
    }

    public interface OnHabitSelected {
        void onHabitSelected(long habitId, long bookId);
    }

    /**
     * Holds the ids captured when the row was created and forwards them to whatever outer listener
     * is set when the click happens.
     */
    private class OnHabitViewClickListener implements OnClickListener {
        long habitId;
        long bookId;

        OnHabitViewClickListener(long habitId, long bookId) {
            this.habitId = habitId;
            this.bookId = bookId;
        }

        @Override
        public void onClick(View view) {
            if (onHabitClickListener != null) {
                onHabitClickListener.onHabitSelected(habitId, bookId);
            }
        }
    }
}
