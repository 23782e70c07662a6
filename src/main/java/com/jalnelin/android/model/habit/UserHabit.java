/*
 * Per-user progress on one habit: creation time, progress percentage, last vote time, repeat
 * target, note and optional reminder settings. Progress runs from 0 to 100 and advances by 100 /
 * totalToRepeat per step. The day number is derived from it, and reaching or passing 100 counts as
 * completed. delete removes the record and its votes through UserRepository.
 */
package com.jalnelin.android.model.habit;

import androidx.annotation.Nullable;

import com.google.common.collect.Sets;
import com.jalnelin.android.model.repository.UserRepository;
import com.jalnelin.android.model.time.Time;

public class UserHabit {

    public static final float initialProgress = 0f;
    /**
     * Stored in milliseconds since the epoch; wasCreatedToday checks it.
     */
    private long createTime; //creation timestamp
    private long habitId;
    private float progress = initialProgress;
    private long lastVote;
    private UserHabitPushNotificationTime pushNotificationTime;
    private String userNote;
    /**
     * Defaults to 20 repetitions, which makes each progress step 5.
     */
    private int totalToRepeat = 20;

    UserHabit(long habitId) {
        this(habitId, System.currentTimeMillis());
    }

    UserHabit(long habitId, long createTime) {
        this.habitId = habitId;
        this.createTime = createTime;
        // Explicit reset to the start value, although the field initializer already sets it.
        progress = initialProgress;
    }

    UserHabit(long habitId, long createTime, float progress, long lastVote,
              int totalToRepeat, String userNote, UserHabitPushNotificationTime time) {
        // Chains to the two-argument constructor, then overwrites progress with the value passed,
        // without the clamping setProgress applies.
        this(habitId, createTime);
        this.progress = progress;
        this.lastVote = lastVote;
        this.userNote = userNote;
        this.pushNotificationTime = time;
        this.totalToRepeat = totalToRepeat;
    }

    public void delete(UserRepository userRepository) {
        userRepository.deleteUserHabit(habitId);
        // Votes are removed as well as the user habit, so re-adding the same habit id starts
        // without old votes.
        userRepository.removeUserHabitVotesWhereHabitIdIn(Sets.newHashSet(habitId));
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getDayNumber() {
        // Zero or negative progress reports day 1. Otherwise progress is divided by the step and
        // rounded; with step 5, progress 15 gives day 3.
        return progress <= initialProgress ? 1 : Math.round(progress / getProgressStep());
    }

    public long getHabitId() {
        return habitId;
    }

    public long getLastVote() {
        return lastVote;
    }

    public float getProgress() {
        // Reports 100 once progress reaches 100 or more.
        return isCompleted() ? 100 : progress;
    }

    public float getProgressStep() {
        return UserHabitUtils.getProgressStep(totalToRepeat);
    }

    @Nullable
    public UserHabitPushNotificationTime getPushNotificationTime() {
        return pushNotificationTime;
    }

    public int getTotalToRepeat() {
        return totalToRepeat;
    }

    public String getUserNote() {
        return userNote;
    }

    public void increaseProgress() {
        // With totalToRepeat 20, the 19th call reaches 95 and the 20th reaches 100. Any overshoot
        // past 100 is clamped back to 100.
        progress += getProgressStep();
        if (isCompleted()) {
            progress = 100;
        }
    }

    public boolean isCompleted() {
        return progress >= 100f;
    }

    public void setCompleted() {
        this.progress = 100f;
    }

    public void setProgress(float progress) {
        // Clamps the input to the range 0 to 100; for example, 120 is stored as 100 and −3 as 0.
        if (progress > 100f) {
            this.progress = 100f;
        } else if (progress < initialProgress) {
            this.progress = initialProgress;
        } else {
            this.progress = progress;
        }
    }

    public void setPushNotificationOn(boolean isOn) {
        // Creates the default settings (08:00, off) on first use, so callers need not check for
        // null.
        if (pushNotificationTime == null) {
            pushNotificationTime = new UserHabitPushNotificationTime();
        }
        pushNotificationTime.setIsOn(isOn);
    }

    public void setPushNotificationTime(int hour, int minute) {
        if (pushNotificationTime == null) {
            pushNotificationTime = new UserHabitPushNotificationTime();
        }
        pushNotificationTime.setTime(hour, minute);
        // The edit stamp is in seconds, while createTime and lastVote are in milliseconds.
        pushNotificationTime.setLastEditTimestamp(System.currentTimeMillis() / 1000);

    }

    public void setTotalToRepeat(int totalToRepeat) {
        this.totalToRepeat = totalToRepeat;
    }

    public void setUserNote(String note) {
        this.userNote = note;
    }

    public void updateLastHabitVote() {
        // Milliseconds, matching createTime.
        this.lastVote = System.currentTimeMillis();
    }

    public boolean wasCreatedToday() {
        return Time.isToday(createTime);
    }
}
