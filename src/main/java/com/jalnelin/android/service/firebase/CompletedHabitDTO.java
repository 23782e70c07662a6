package com.jalnelin.android.service.firebase;

/**
 * Completed Habit DTO used to save & restore user state
 */
class CompletedHabitDTO {
    /**
     * Stored remotely in seconds; restore multiplies the timestamp by 1000.
     */
    private long habitId;
    private long timestamp;

    /**
     * Firebase getValue needs a public no-argument constructor.
     */
    public CompletedHabitDTO()  {
    }

    CompletedHabitDTO(long habitId, long timestamp) {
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
