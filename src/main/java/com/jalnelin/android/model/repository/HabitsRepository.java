/*
 * Contract for stored habits: bulk save and wipe, lookups by id, by book or by a text filter, and
 * a count of the user's own habits.
 */
package com.jalnelin.android.model.repository;

import com.google.common.base.Optional;
import com.jalnelin.android.model.habit.Habit;

import java.util.Set;

/**
 * The habits of the downloaded books and the user's own habits.
 */
public interface HabitsRepository {

    long countOwnUserHabits();

    void deleteAllHabits();

    Set<Habit> getAllHabitsById(Set<Long> idList);

    Set<Habit> getAllHabitsFromBook(long bookId);

    Set<Long> getAllHabitsIds();

    Set<Habit> getFiltredHabits(String filter);

    /**
     * Absence comes back as an absent Guava Optional, not as null.
     */
    Optional<Habit> getHabitById(long habitId);

    Habit loadLastAddedUserHabit(UserRepository userRepository);

    void saveHabits(Set<Habit> habits);

    void update(Habit habit);
}
