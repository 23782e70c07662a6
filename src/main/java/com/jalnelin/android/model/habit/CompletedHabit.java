/*
 * Holds a habit id together with the time it was recorded. The constructor is package-private, so
 * outside code creates these through HabitFactory.
 */
package com.jalnelin.android.model.habit;

public class CompletedHabit {

    private long habitId;
    private long timestamp;

    CompletedHabit(long habitId, long timestamp) {
        this.habitId = habitId;
        this.timestamp = timestamp;
    }

    public long getHabitId() {
        return habitId;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
