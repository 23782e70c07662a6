/*
 * In-memory set of user habits kept in step with UserRepository. Adding creates a UserHabit
 * stamped with the current time and persists it. Removing drops every in-memory entry with the
 * given habit id, then deletes the stored record. Lookups scan the set linearly.
 */
package com.jalnelin.android.model.habit;

import com.google.common.collect.Sets;
import com.jalnelin.android.model.repository.UserRepository;

import java.util.Iterator;
import java.util.Set;

public class UserHabits {

    private final Set<UserHabit> userHabits;
    private final UserRepository userRepository;

    public UserHabits(Set<UserHabit> userHabits, UserRepository userRepository) {
        // Keeps the caller's set, not a copy, so changes here are visible to the caller and the
        // reverse.
        this.userHabits = userHabits;
        this.userRepository = userRepository;
    }

    public void addUserHabit(Long actionId) {
        // Creation time is now; progress starts at 0.
        UserHabit action = HabitFactory.createUserHabit(actionId);
        userHabits.add(action);
        // The in-memory add happens before the repository write.
        userRepository.addUserHabits(Sets.newHashSet(action));
    }

    int count() {
        return userHabits.size();
    }

    public Set<UserHabit> getUserHabits() {
        return this.userHabits;
    }

    public boolean hasHabit(long habitId) {
        for (UserHabit action : userHabits) {
            if (action.getHabitId() == habitId) return true;
        }
        return false;
    }

    /**
     * Unlike UserHabit.delete, this removes only the user habit record and leaves its votes in the
     * repository.
     */
    public void removeHabit(long habitId) {
        for (Iterator<UserHabit> iterator = userHabits.iterator(); iterator.hasNext(); ) {
            UserHabit action = iterator.next();
            // The iterator's remove is needed to delete during the loop without a
            // ConcurrentModificationException.
            if (action.getHabitId() == habitId) iterator.remove();
        }
        userRepository.deleteUserHabit(habitId);
    }
}
