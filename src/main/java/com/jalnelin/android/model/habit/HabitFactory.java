/*
 * Static entry point that builds the habit model objects and assembles loaded views. Custom habits
 * get a time-based id and no book. Completed-habit batches share one timestamp. A user habit can
 * take its progress from its stored votes. The load methods read user habits from UserRepository,
 * fetch their Habit records from HabitsRepository by id, reorder those records to follow the
 * user-habit order, and wrap both in a UserHabitsWrapper.
 */
package com.jalnelin.android.model.habit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalnelin.android.model.book.Book;
import com.jalnelin.android.model.habit.util.HabitUtils;
import com.jalnelin.android.model.repository.HabitsRepository;
import com.jalnelin.android.model.repository.UserRepository;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class HabitFactory {

    /**
     * Private constructor, so the class is only used through its static methods.
     */
    private HabitFactory() {
    }

    public static CompletedHabit createCompletedHabit(long habitId, long timestamp) {
        return new CompletedHabit(habitId, timestamp);
    }

    public static Habit createCustomHabit(String title, String howTo, Habit.HabitType type) {
        // Uses the current time in milliseconds as the id, so two calls within the same
        // millisecond get the same id.
        return createCustomHabit(title, howTo, type, System.currentTimeMillis());
    }

    public static Habit createCustomHabit(String title, String howTo, Habit.HabitType type, long id) {
        // A null bookId makes isCustomHabit true. The habit is active and free, with importance 0,
        // and has no category, description, images or question list.
        return new Habit(id, null, null, title, null, null, true, null, null, 0, howTo, type, true);
    }

    public static Habit createHabit(Long id, Long bookId, String habitCategory, String title, String description,
                                    String shortTitle, String thumbnail, String cover, boolean isActive,
                                    int importance, String howTo, Habit.HabitType type, Book book, boolean isFree) {
        return new Habit(id, bookId, habitCategory, title, description, shortTitle, isActive, thumbnail, cover, importance, howTo, type, book, isFree);
    }

    public static Habit createHabit(Long id, Long bookId, String habitCategory, String title, String description,
                                    @Nullable String shortTitle, String thumbnail, String cover, boolean isActive,
                                    int importance, String howTo, Habit.HabitType type,
                                    boolean isFree, List<Integer> evaluationQuestionSequency) {
        return new Habit(id, bookId, habitCategory, title, description, shortTitle, isActive, thumbnail, cover, importance, howTo, type, isFree, evaluationQuestionSequency);
    }

    public static Set<CompletedHabit> createNewCompletedHabits(Set<Long> habitIds) {
        // Read once, so every CompletedHabit in the batch carries the same timestamp.
        long timestamp = System.currentTimeMillis();

        // LinkedHashSet keeps the iteration order of the incoming id set.
        Set<CompletedHabit> completedHabits = new LinkedHashSet<>();
        for (Long id : habitIds) {
            completedHabits.add(new CompletedHabit(id, timestamp));
        }
        return completedHabits;
    }

    public static UserHabit createUserHabit(long habitId) {
        return new UserHabit(habitId);
    }

    public static UserHabit createUserHabit(long habitId, long createTime) {
        return new UserHabit(habitId, createTime);
    }

    public static UserHabit createUserHabit(long habitId, long createTime, float progress, long lastVote,
                                            int totalToRepeat, String userNote, UserHabitPushNotificationTime time) {
        return new UserHabit(habitId, createTime, progress, lastVote, totalToRepeat, userNote, time);
    }

    public static UserHabit createUserHabit(UserRepository userRepository, long habitId, long createTime, long lastVote,
                                            int totalToRepeat, String userNote, UserHabitPushNotificationTime time) {
        // Progress is rebuilt from stored votes instead of being passed in. With totalToRepeat 20
        // the step is 5, so 3 yes votes and 1 no vote give 3·5 − 5 = 10.
        float progressStep = UserHabitUtils.getProgressStep(totalToRepeat);
        float progress = UserHabitUtils.recalculateProgressForUserHabit(userRepository, habitId, progressStep);
        return new UserHabit(habitId, createTime, progress, lastVote, totalToRepeat, userNote, time);
    }

    private static Habit getHabitById(Set<Habit> habits, Long habitId) {
        // Linear scan. sortHabitsByUserHabitsOrder calls it once per user habit, so the sort is
        // quadratic in the number of entries.
        for (Habit habit : habits) {
            if (habit.getId().equals(habitId)) {
                return habit;
            }
        }
        return null;
    }

    public static Habits getHabits(HabitsRepository habitsRepository) {
        return new Habits(habitsRepository);
    }

    public static UserHabitsWrapper loadActionsInProgress(UserRepository userRepository, HabitsRepository habitsRepository) {
        // Takes in-progress user habits ordered newest first and pairs them with their Habit
        // records.
        Set<UserHabit> actions = userRepository.getInProgressUserHabitsOrderByCreateTimeDesc();
        return loadUserHabits(habitsRepository, actions);
    }

    public static UserHabitsWrapper loadAllInProgressUserHabits(UserRepository userRepository, HabitsRepository habitsRepository) {
        Set<UserHabit> habits = userRepository.getInProgressUserHabitsOrderByCreateTimeDesc();
        return loadUserHabits(habitsRepository, habits);
    }

    public static UserHabitsWrapper loadCompletedUserHabits(UserRepository userRepository, HabitsRepository habitsRepository) {
        Set<UserHabit> habits = userRepository.getCompletedUserHabits();
        return loadUserHabits(habitsRepository, habits);
    }

    public static UserHabitsWrapper loadPrinciplesInProgress(UserRepository userRepository, HabitsRepository habitsRepository) {
        Set<UserHabit> habits = userRepository.getInProgressUserHabitsOrderByCreateTimeDesc();
        return loadUserHabits(habitsRepository, habits);
    }

    @NonNull
    private static UserHabitsWrapper loadUserHabits(HabitsRepository habitsRepository, Set<UserHabit> userHabits) {
        // An empty input skips the repository query. The wrapper then has no habits and shares the
        // given empty set.
        if (userHabits.isEmpty()) {
            return new UserHabitsWrapper(new LinkedHashSet<>(), userHabits);
        }
        // The repository returns habits in its own order; the next step restores the user-habit
        // order.
        Set<Habit> habits = habitsRepository.getAllHabitsById(HabitUtils.getHabitsIds(userHabits));
        Set<Habit> sortedHabits = sortHabitsByUserHabitsOrder(habits, userHabits);
        return new UserHabitsWrapper(sortedHabits, userHabits);
    }

    private static Set<Habit> sortHabitsByUserHabitsOrder(Set<Habit> habits, Set<UserHabit> userHabits) {
        // Iterates user habits, not habits, so the output follows user-habit order. A user habit
        // whose Habit record was not returned is skipped, and the resulting habit set can be
        // smaller than the user-habit set.
        Set<Habit> sortedHabits = new LinkedHashSet<>();
        for (UserHabit userHabit : userHabits) {
            Habit habit = getHabitById(habits, userHabit.getHabitId());
            if (habit != null) {
                sortedHabits.add(habit);
            }
        }
        return sortedHabits;
    }
}
