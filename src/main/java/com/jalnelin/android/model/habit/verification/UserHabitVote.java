/*
 * Holds one yes or no vote on a habit, with the time it was cast. Two votes are equal only when
 * habit id, time stamp and vote all match, the same fields hashCode uses.
 */
package com.jalnelin.android.model.habit.verification;

import com.google.common.base.Objects;
import com.jalnelin.android.model.time.Time;

/**
 * Basic habit check up.
 */
public class UserHabitVote {

    public enum VOTE {yes, no}

    private long habitId;
    private long timestamp;
    private VOTE vote;

    /**
     * Stamps the vote with the current system time in milliseconds.
     */
    public UserHabitVote(long habitId, VOTE vote) {
        this(habitId, vote, System.currentTimeMillis());
    }

    public UserHabitVote(long habitId, VOTE vote, long timestamp) {
        this.habitId = habitId;
        this.vote = vote;
        this.timestamp = timestamp;
    }

    public long getHabitId() {
        return habitId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public VOTE getVote() {
        return vote;
    }

    /**
     * Judges the stored time stamp with Time.isToday.
     */
    public boolean isTodayVote() {
        return Time.isToday(timestamp);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserHabitVote that = (UserHabitVote) o;
        return !(habitId != that.habitId ||
                timestamp != that.timestamp ||
                vote != that.vote);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(habitId, timestamp, vote);
    }
}
