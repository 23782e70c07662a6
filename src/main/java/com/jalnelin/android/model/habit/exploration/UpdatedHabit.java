package com.jalnelin.android.model.habit.exploration;

/**
 * A habit known by its id.
 */
public interface UpdatedHabit {

    Long getId();
}
