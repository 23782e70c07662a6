/*
 * Contract for everything stored about the user. SignedInUser loads and saves itself through
 * loadUser and saveUser, restoreState writes habits, votes, completed habits, times and categories
 * through it, UserUtils reads and writes the account, and UserActivity reads its onboarding flags
 * to pick the next screen.
 */
package com.jalnelin.android.model.repository;

import com.google.common.base.Optional;
import com.jalnelin.android.model.habit.CompletedHabit;
import com.jalnelin.android.model.habit.UserHabit;
import com.jalnelin.android.model.habit.UserHabits;
import com.jalnelin.android.model.habit.verification.UserHabitVote;
import com.jalnelin.android.model.user.SignedInUser;
import com.jalnelin.android.model.user.UserAccount;

import java.util.Set;

/**
 * The user's flags, settings, habits, votes and completed habits.
 */
public interface UserRepository {

    void addUserHabits(Set<UserHabit> userHabits);

    void addUserVoteForHabit(UserHabitVote vote);

    void addUserVotesForHabits(Set<UserHabitVote> userHabitVotes);

    long countAllUserHabitsCount();

    int countCompletedHabitsFromBook(long bookId);

    void deleteUserHabit(long habitId);

    /**
     * SignedInUser.clearAllData calls this and then zeroes its own fields, so an implementation
     * does not need to reach the live SignedInUser.
     */
    void dropAllUserData();

    Set<CompletedHabit> getAllCompletedHabits();

    Set<UserHabitVote> getAllUserHabitVotes();

    /**
     * UserActivity calls isEmpty on the result, so this must return an empty set, not null, when
     * nothing has been chosen.
     */
    Set<String> getChosenCategories();

    CompletedHabit getCompletedHabit(long id);

    Set<UserHabit> getCompletedUserHabits();

    int getDailyWelcomeDialogShowNumber();

    Set<UserHabit> getInProgressUserHabitsOrderByCreateTimeDesc();

    long getLastActivityTime();

    long getLastPushNotificationSendTime();

    long getLastWelcomeDialogShowTime();

    String getPremiumDiscountPurchaseCode();

    String getReferralLink();

    long getStartTime();

    int getUserActivityDayNumber();

    UserHabit getUserHabit(long id);

    Set<UserHabitVote> getUserHabitVotes(long habitId);

    Set<UserHabit> getUserHabits();

    Set<UserHabit> getUserHabits(Set<Long> userHabitsId);

    Set<UserHabit> getUserHabitsFromBook(Long bookId);

    boolean hasAcceptedTerms();

    boolean hasUserSeen3ActionsAddedDialog();

    boolean hasUserSeenAnyHabitDetails();

    void incrementWelcomeDialogShowNumber();

    /**
     * UserActivity checks the restore flag, then the intro-video flag, then the terms flag, in
     * that order. Each mark method must make its flag read true, or the router keeps sending the
     * user back to that screen.
     */
    boolean isContentRestoreDone();

    UserHabits loadAllUserHabits();

    Optional<UserHabitVote> loadLastUserHabitVote(long habitId);

    /**
     * SignedInUser's constructor copies fields from the returned object, so this must not return
     * null.
     */
    SignedInUser loadUser();

    /**
     * UserUtils.giveTrial changes the returned account and hands it back to saveUserAccount, so
     * the change is kept only after that save.
     */
    UserAccount loadUserAccount();

    void markAcceptedTerms();

    void markContentRestoreIsDone();

    void markPlayedIntroductionVideo();

    boolean playedIntroductionVideo();

    void removeUserHabitVotesWhereHabitIdIn(Set<Long> userHabitIds);

    void saveCompletedHabit(CompletedHabit completedHabit);

    void saveCompletedHabits(Set<CompletedHabit> allCompletedHabits);

    void saveUser(SignedInUser signedInUser);

    void saveUserAccount(UserAccount account);

    void setBoardingCompleted(boolean completed);

    void setChosenCategories(Set<String> selectedCategories);

    void setLastActivityTime(long lastActivity);

    /**
     * No argument is passed. shouldUserSeeDailyWelcomeDialog passes the stored value to
     * Time.isToday as epoch milliseconds, so the current time must be stored in that form.
     */
    void setLastWelcomeDialogShowTime();

    void setPremiumDiscountPurchaseCode(String code);

    /**
     * restoreState sets this and setLastActivityTime from a two-element list, start time first.
     */
    void setStartTime(long startTime);

    void setUserActivityDayNumber(int consecutiveDays);

    void setUserHasSeenAnyHabitDetails();

    void setUserHasUserSeen3ActionsAddedDialog();

    void setWelcomeDialogShowNumber(int n);

    void updateLastPushNotificationSendTime();

    void updateReferralLink(String referralLink);

    void updateUserHabit(UserHabit userHabit);
}
