package com.jalnelin.android.model.user;

import com.jalnelin.android.model.habit.CompletedHabit;
import com.jalnelin.android.model.habit.UserHabit;
import com.jalnelin.android.model.habit.verification.UserHabitVote;
import com.jalnelin.android.model.repository.UserRepository;
import com.jalnelin.android.model.time.Time;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The signed-in user's own state. Its fields are stored as Gson JSON through UserRepository, and
 * each change is saved at once. The repository is transient, so it is not part of that JSON.
 */
public class SignedInUser {

    private transient UserRepository userRepository;
    private long lastDailyTipId;
    private long lastDailyTipTime;
    private boolean signedUp;

    /**
     * Starts from the state stored in the repository.
     */
    public SignedInUser(UserRepository userRepository) {
        this.userRepository = userRepository;
        SignedInUser stored = userRepository.loadUser();
        lastDailyTipId = stored.lastDailyTipId;
        lastDailyTipTime = stored.lastDailyTipTime;
        signedUp = stored.signedUp;
    }

    /**
     * Drops every stored preference and the user's tables, this user's state included.
     */
    public void clearAllData() {
        userRepository.dropAllUserData();
        lastDailyTipId = 0;
        lastDailyTipTime = 0;
        signedUp = false;
    }

    public long getLastDailyTipId() {
        return lastDailyTipId;
    }

    public long getLastDailyTipTime() {
        return lastDailyTipTime;
    }

    /**
     * Puts back the state read from the remote copy. dailyActivity holds the start time, then the
     * last activity time; null categories leave the stored ones.
     */
    public void restoreState(List<UserHabit> userHabits, long lastDailyTipTime, long lastDailyTipId,
                             Set<UserHabitVote> userHabitVotes, Set<CompletedHabit> completedHabits,
                             List<Long> dailyActivity, List<String> chosenCategories) {
        userRepository.addUserHabits(new LinkedHashSet<>(userHabits));
        userRepository.addUserVotesForHabits(userHabitVotes);
        userRepository.saveCompletedHabits(completedHabits);
        if (dailyActivity.size() == 2) {
            userRepository.setStartTime(dailyActivity.get(0));
            userRepository.setLastActivityTime(dailyActivity.get(1));
        }
        if (chosenCategories != null) {
            userRepository.setChosenCategories(new LinkedHashSet<>(chosenCategories));
        }
        this.lastDailyTipTime = lastDailyTipTime;
        this.lastDailyTipId = lastDailyTipId;
        userRepository.saveUser(this);
    }

    public void setHasSeenTodayWelcomeDialog() {
        userRepository.setLastWelcomeDialogShowTime();
        userRepository.incrementWelcomeDialogShowNumber();
    }

    /**
     * True when the welcome dialog has not been shown today.
     */
    public boolean shouldUserSeeDailyWelcomeDialog() {
        return Time.isNotToday(userRepository.getLastWelcomeDialogShowTime());
    }

    public void updateLastDailyTipId(long lastDailyTipId) {
        this.lastDailyTipId = lastDailyTipId;
        userRepository.saveUser(this);
    }

    public void updateLastDailyTipTime() {
        lastDailyTipTime = System.currentTimeMillis();
        userRepository.saveUser(this);
    }

    public void userWasSignedUp() {
        signedUp = true;
        userRepository.saveUser(this);
    }

    public boolean wasUserSignedUp() {
        return signedUp;
    }
}
