/*
 * Keeps the habits and user habits of one voting session, indexed by habit id, and counts how many
 * user habits can still be voted on. A user habit is votable when neither its last vote nor its
 * creation time falls today. voteForHabit records the vote, then changes and saves the user habit
 * through the shared user repository and lowers the count. updateUserHabit reloads one cached user
 * habit from that repository.
 */
package com.jalnelin.android.model.habit.verification;

import androidx.annotation.NonNull;

import com.jalnelin.android.model.habit.Habit;
import com.jalnelin.android.model.habit.HabitFactory;
import com.jalnelin.android.model.habit.UserHabit;
import com.jalnelin.android.model.repository.UserRepository;
import com.jalnelin.android.model.time.Time;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Habit vote logic is stored here
 */
public class Verification {

    private int numberOfHabitsToVerify;
    private Map<Long, UserHabit> userHabits;
    private Map<Long, Habit> habits;
    private UserRepository userRepository;

    /**
     * Both maps keep input order. If a habit id repeats, the later user habit replaces the earlier
     * one in the map, but each votable copy still adds to the count.
     */
    Verification(Collection<UserHabit> userHabits, Collection<Habit> habits,
                 UserRepository userRepository) {
        this.userRepository = userRepository;
        this.habits = new LinkedHashMap<>();
        for (Habit habit : habits) {
            this.habits.put(habit.getId(), habit);
        }
        this.userHabits = new LinkedHashMap<>();
        for (UserHabit userHabit : userHabits) {
            this.userHabits.put(userHabit.getHabitId(), userHabit);
            if (canUserVoteForHabit(userHabit)) {
                numberOfHabitsToVerify++;
            }
        }
    }

    private boolean canUserVoteForHabit(UserHabit userHabit) {
        return Time.isNotToday(userHabit.getLastVote()) && Time.isNotToday(userHabit.getCreateTime());
    }

    /**
     * The id must belong to a loaded user habit; otherwise null is passed to the private check.
     */
    public boolean canUserVoteForHabit(long habitId) {
        return canUserVoteForHabit(userHabits.get(habitId));
    }

    public Habit getHabitById(long habitId) {
        return habits.get(habitId);
    }

    @NonNull
    public Collection<Habit> getHabits() {
        return habits.values();
    }

    public UserHabit getUserHabitById(Long habitId) {
        return userHabits.get(habitId);
    }

    public boolean hasHabits() {
        return !habits.isEmpty();
    }

    public boolean hasMoreHabitsToVerify() {
        return (numberOfHabitsToVerify > 0);
    }

    public void updateUserHabit(Long habitId){
        UserHabit userHabit = userRepository.getUserHabit(habitId);
        userHabits.put(userHabit.getHabitId(), userHabit);
    }

    /**
     * The vote is stored before the cached user habit is changed and saved. A yes completes an
     * action habit outright and raises progress on any other habit; a no only updates the last
     * vote time. Each call lowers the count by one, whether or not the habit was votable before.
     */
    public void voteForHabit(Long habitId, UserHabitVote.VOTE vote) {
        userRepository.addUserVoteForHabit(VerificationFactory.createUserHabitVote(habitId, vote));
        UserHabit userHabit = getUserHabitById(habitId);
        userHabit.updateLastHabitVote();
        if (UserHabitVote.VOTE.yes == vote) {
            if (getHabitById(habitId).isAction()) {
                userHabit.setCompleted();
            } else {
                userHabit.increaseProgress();
            }
        }
        userRepository.updateUserHabit(userHabit);

        if (userHabit.isCompleted()) {
            // The completed record is stamped in milliseconds. It is saved on every vote while the
            // habit stays completed.
            userRepository.saveCompletedHabit(HabitFactory.createCompletedHabit(habitId, System.currentTimeMillis()));
        }

        numberOfHabitsToVerify--;
    }
}
