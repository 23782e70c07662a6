/*
 * Per-habit node in the uploaded snapshot for standard habits: it holds the id, creation time in
 * seconds, repeat target, note, notification time, votes and evaluation data as string-keyed maps.
 * FirebaseService fills it through the package constructor, addVotes and the evaluation setters.
 * getProgress derives a score from the votes and is excluded from serialization.
 */
package com.jalnelin.android.service.firebase;

import com.google.firebase.database.Exclude;
import com.jalnelin.android.model.habit.UserHabitPushNotificationTime;
import com.jalnelin.android.model.habit.UserHabitUtils;
import com.jalnelin.android.model.habit.verification.UserHabitVote;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class UserHabitDTO {

    private long createTime;

    private long habitId;

    private String state;

    private UserHabitPushNotificationTime pushNotificationTime;

    private int totalToRepeat;

    private List<UserHabitVoteDTO> voteHistory;

    private List<HashMap<String, Object>> evaluationAnswers;

    private List<HashMap<String, Object>> evaluationResults;

    private String userNote;

    /**
     * Public no-argument constructor used when Firebase reads the node back.
     */
    public UserHabitDTO() {
    }

    UserHabitDTO(long habitId, long createTime, int totalToRepeat, String userNote, UserHabitPushNotificationTime pushNotificationTime) {
        this.habitId = habitId;
        // State is always IN_PROGRESS here, and both evaluation lists start empty, so their
        // getters return empty lists rather than null until a setter replaces them.
        this.state = "IN_PROGRESS";
        this.createTime = createTime;
        this.pushNotificationTime = pushNotificationTime;
        this.totalToRepeat = totalToRepeat;
        this.userNote = userNote;
        this.evaluationAnswers = new ArrayList<>();
        this.evaluationResults = new ArrayList<>();
    }

    public void addVotes(Collection<UserHabitVoteDTO> votes) {
        // Replaces any earlier history with a copy of the given votes instead of appending to it.
        voteHistory = new ArrayList<>(votes.size());
        voteHistory.addAll(votes);
    }

    public long getCreateTime() {
        return createTime;
    }

    public List<HashMap<String, Object>> getEvaluationAnswers() {
        return evaluationAnswers;
    }

    public List<HashMap<String, Object>> getEvaluationResults() {
        return evaluationResults;
    }

    @SuppressWarnings("unused")
    public long getHabitId() {
        return habitId;
    }

    // Not a firebase field
    @SuppressWarnings("unused")
    @Exclude
    public float getProgress() {
        // Each yes vote adds one step, each no vote removes one, and any other vote string counts
        // for nothing; a negative total is clamped to zero. With step s, the votes yes, yes, no
        // give s, while no, no, yes give 0. The step size comes from
        // UserHabitUtils.getProgressStep for totalToRepeat.
        float progressStep = UserHabitUtils.getProgressStep(totalToRepeat);
        float point = 0;
        if (voteHistory != null) {
            for (UserHabitVoteDTO userHabitVote : voteHistory) {
                if (UserHabitVote.VOTE.yes.name().equals(userHabitVote.getVote())) {
                    point += progressStep;
                } else if (UserHabitVote.VOTE.no.name().equals(userHabitVote.getVote())) {
                    point -= progressStep;
                }
            }
        }
        if (point < 0) {
            point = 0;
        }
        return point;
    }

    @SuppressWarnings("unused")
    public UserHabitPushNotificationTime getPushNotificationTime() {
        return pushNotificationTime;
    }

    @SuppressWarnings("unused")
    public String getState() {
        return state;
    }

    @SuppressWarnings("unused")
    public int getTotalToRepeat() {
        return totalToRepeat;
    }

    public String getUserNote() {
        return userNote;
    }

    public List<UserHabitVoteDTO> getVoteHistory() {
        return voteHistory;
    }

    public void setEvaluationAnswers(List<HashMap<String, Object>> evaluationAnswers) {
        this.evaluationAnswers = evaluationAnswers;
    }

    public void setEvaluationResults(List<HashMap<String, Object>> evaluationResults) {
        this.evaluationResults = evaluationResults;
    }

    public void setVoteHistory(List<UserHabitVoteDTO> voteHistory) {
        this.voteHistory = voteHistory;
    }
}
