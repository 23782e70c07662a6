/*
 * Firebase form of a habit the user created, holding its text, type, creation time, reminder
 * settings, repeat count, note and vote history. The public no-arg constructor and getters let
 * Firebase map it to and from the database. Getters marked @Exclude compute derived values that
 * are not stored. voteHistory stays null until addVotes or setVoteHistory supplies one, and the
 * derived getters treat null as no votes.
 */
package com.jalnelin.android.service.firebase;

import com.google.firebase.database.Exclude;
import com.jalnelin.android.model.habit.Habit;
import com.jalnelin.android.model.habit.UserHabitPushNotificationTime;
import com.jalnelin.android.model.habit.UserHabitUtils;
import com.jalnelin.android.model.habit.verification.UserHabitVote;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CustomUserHabitDTO {

    private String title;
    private String state;
    private String action_type;
    private long createTime;
    private String description;
    private UserHabitPushNotificationTime pushNotificationTime;
    private List<UserHabitVoteDTO> voteHistory;
    private int totalToRepeat;

    private String userNote;

    public CustomUserHabitDTO() {
    }

    /**
     * New habits always start in state "IN_PROGRESS" with no vote history.
     */
    CustomUserHabitDTO(long createTime, int totalToRepeat,
                       String title, String description,
                       String action_type, String userNote,
                       UserHabitPushNotificationTime pushNotificationTime) {
        this.title = title;
        this.action_type = action_type;
        this.state = "IN_PROGRESS";
        this.createTime = createTime;
        this.description = description;
        this.pushNotificationTime = pushNotificationTime;
        this.totalToRepeat = totalToRepeat;
        this.userNote = userNote;
    }

    /**
     * Replaces any existing history with a new list holding the given votes.
     */
    public void addVotes(Collection<UserHabitVoteDTO> votes) {
        this.voteHistory = new ArrayList<>(votes.size());
        this.voteHistory.addAll(votes);
    }


    public String getAction_type() {
        return action_type;
    }


    public long getCreateTime() {
        return createTime;
    }

    public String getDescription() {
        return description;
    }

    /**
     * A null action_type means action. Any other string must name a HabitType constant, or valueOf
     * throws IllegalArgumentException.
     */
    @Exclude
    public Habit.HabitType getHabitType() {
        return action_type!=null? Habit.HabitType.valueOf(action_type) : Habit.HabitType.action;
    }

    /**
     * Each yes vote adds the UserHabitUtils step for totalToRepeat, each no vote subtracts it, and
     * other strings count for nothing. The sum is clamped at 0 only at the end. With a step of
     * 0.25, the votes no, no, yes sum to -0.25 and return 0.
     */
    @Exclude
    public float getProgress() {
        float progressStep = UserHabitUtils.getProgressStep(this.totalToRepeat);
        float progress = 0;
        if(voteHistory != null) {
            for (UserHabitVoteDTO userHabitVote : this.voteHistory) {
                if (UserHabitVote.VOTE.yes.name().equals(userHabitVote.getVote())) {
                    progress += progressStep;
                } else if (UserHabitVote.VOTE.no.name().equals(userHabitVote.getVote())) {
                    progress -= progressStep;
                }
            }
        }

        if(progress < 0) {
            progress = 0;
        }
        return progress;
    }

    public UserHabitPushNotificationTime getPushNotificationTime() {
        return pushNotificationTime;
    }

    public String getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalToRepeat() {
        return totalToRepeat;
    }

    public String getUserNote() {
        return userNote;
    }

    public List<UserHabitVoteDTO> getVoteHistory() {
        return voteHistory;
    }


    /**
     * Creates the notification time on first use, so the switch can be set before any time is
     * chosen.
     */
    public void setPushOn(boolean on) {
        if (pushNotificationTime == null) {
            pushNotificationTime = new UserHabitPushNotificationTime();
        }

        pushNotificationTime.setIsOn(on);
    }

    /**
     * Creates the notification time if needed, then stores the hour and minute and the edit time
     * in seconds since the epoch.
     */
    public void setPushTime(int hour, int minute) {
        if (pushNotificationTime == null) {
            pushNotificationTime = new UserHabitPushNotificationTime();
        }
        pushNotificationTime.setTime(hour, minute);
        pushNotificationTime.setLastEditTimestamp(System.currentTimeMillis() / 1000);
    }

    public void setVoteHistory(List<UserHabitVoteDTO> voteHistory) {
        this.voteHistory = voteHistory;
    }
}
