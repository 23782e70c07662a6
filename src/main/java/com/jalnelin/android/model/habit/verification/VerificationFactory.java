package com.jalnelin.android.model.habit.verification;

import com.jalnelin.android.activity.habit_summary.HabitsListFragment;
import com.jalnelin.android.model.habit.HabitFactory;
import com.jalnelin.android.model.habit.UserHabitsWrapper;
import com.jalnelin.android.model.repository.HabitsRepository;
import com.jalnelin.android.model.repository.UserRepository;

public class VerificationFactory {

    /**
     * Package-private, so votes are created only within the verification package; the timestamp is
     * the current time.
     */
    static UserHabitVote createUserHabitVote(long habitId, UserHabitVote.VOTE vote) {
        return new UserHabitVote(habitId, vote);
    }

    /**
     * Builds a Verification over the user habits of the given list (completed ones, or those in
     * progress) and their habits. The given user repository is shared for later votes and updates.
     */
    public static Verification createVerification(UserRepository userRepository,
                                                  HabitsRepository habitsRepository, 
                                                  HabitsListFragment.ContentType contentType) {

        final UserHabitsWrapper habits = contentType == HabitsListFragment.ContentType.completed
                ? HabitFactory.loadCompletedUserHabits(userRepository, habitsRepository)
                : HabitFactory.loadAllInProgressUserHabits(userRepository, habitsRepository);
        return new Verification(habits.getUserHabits(), habits.getHabits(), userRepository);
    }
}
