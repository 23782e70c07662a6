/*
 * Read-only pairing of Habit records and UserHabit progress, both keyed by habit id and kept in
 * the order they were passed in. HabitFactory builds it after ordering habits to match user
 * habits. Getters return fresh copies of the collections, so callers cannot change the wrapper's
 * contents. Counts and presence checks are based on the user habits, not on the habits.
 */
package com.jalnelin.android.model.habit;

import com.google.common.base.Optional;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class UserHabitsWrapper {

    private Map<Long, Habit> habits;
    private Map<Long, UserHabit> userHabits;

    UserHabitsWrapper(Set<Habit> habits, Set<UserHabit> userHabits) {
        // LinkedHashMap preserves input order. If two entries share an id, the later one replaces
        // the earlier value but keeps the first one's position.
        this.habits = new LinkedHashMap(habits.size());
        for (Habit habit : habits) {
            this.habits.put(habit.getId(), habit);
        }
        this.userHabits = new LinkedHashMap(userHabits.size());
        for (UserHabit a : userHabits) {
            // Keyed by habit id, so lookups by getUserHabitById and hasHabit take a habit id.
            this.userHabits.put(a.getHabitId(), a);
        }

    }

    public int count() {
        return userHabits.size();
    }

    public Optional<UserHabit> getFirstUserHabit() {
        // Returns the first entry in insertion order; for the in-progress loads that is the newest
        // user habit.
        for (UserHabit userHabit : getUserHabits()) {
            return Optional.of(userHabit);
        }
        return Optional.absent();
    }

    public Habit getHabitById(long habitId) {
        return habits.get(habitId);
    }

    public Set<Habit> getHabits() {
        // New set on each call, so edits to it do not affect the wrapper.
        return new LinkedHashSet<>(habits.values());
    }

    public UserHabit getUserHabitById(Long actionId) {
        return userHabits.get(actionId);
    }

    public Set<UserHabit> getUserHabits() {
        return new LinkedHashSet<>(userHabits.values());
    }

    public boolean hasHabit(Long actionId) {
        return userHabits.containsKey(actionId);
    }

    public boolean hasHabits() {
        // Based on user habits only. A non-empty result can still come with getHabits empty if no
        // Habit record matched.
        return !userHabits.isEmpty();
    }
}
