/*
 * Carries one habit vote as its enum constant name plus a millisecond timestamp, in a getter-only
 * bean with an empty constructor for serializers.
 */
package com.jalnelin.android.service.firebase;

import com.jalnelin.android.model.habit.verification.UserHabitVote;

public class UserHabitVoteDTO {

    private long timestamp;
    private String vote;

    public UserHabitVoteDTO() {
    }

    public UserHabitVoteDTO(UserHabitVote.VOTE vote) {
        // Stamps the vote with the current wall-clock time in milliseconds.
        this(vote, System.currentTimeMillis());
    }

    public UserHabitVoteDTO(UserHabitVote.VOTE vote, long timestamp) {
        this.vote = vote.name();
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getVote() {
        return vote;
    }
}
