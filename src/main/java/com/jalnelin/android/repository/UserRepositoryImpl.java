/*
 * Stores a user's state in two places. Flags, counters, times and JSON-serialized objects go to
 * SharedPreferences, and habits, completed habits and votes go to SQLite tables reached through
 * the inherited dbHelper. Reads build a query specification, hand it to dbHelper.query with a
 * parser from ResultParserFactory and get a Set back. Writes turn model objects into ContentValues
 * via UserRepositoryParser. Every preference write uses apply(), so the new value is visible in
 * memory at once while the disk write happens in the background.
 */
package com.jalnelin.android.repository;

import android.content.ContentValues;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.common.collect.Sets;
import com.google.gson.Gson;
import com.jalnelin.android.model.event.EventLogger;
import com.jalnelin.android.model.habit.CompletedHabit;
import com.jalnelin.android.model.habit.UserHabit;
import com.jalnelin.android.model.habit.UserHabits;
import com.jalnelin.android.model.habit.verification.UserHabitVote;
import com.jalnelin.android.model.repository.UserRepository;
import com.jalnelin.android.model.user.SignedInUser;
import com.jalnelin.android.model.user.UserAccount;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

class UserRepositoryImpl extends AbstractRepository implements UserRepository {

    /**
     * Preference keys. Renaming one leaves values already stored under the old key unreachable.
     */
    private static final String ACCEPTED_TERMS = "accepted.terms";
    private static final String BOARDING_COMPLETED = "boarding.completed";
    /**
     * The current key, holding a JSON array. OLD_CHOSEN_CATEGORIES holds a string set that is
     * still read as a fallback.
     */
    private static final String CHOSEN_CATEGORIES = "new.chosen.categories";
    private static final String OLD_CHOSEN_CATEGORIES = "chosen.categories";
    private static final String HAS_USER_SEEN_3_ACTIONS_DIALOG = "3.action.dialog";
    private static final String HAS_USER_SEEN_ANY_HABIT = "has.user.seen.any.habit";
    private static final String LAST_ACTIVITY_TIME = "user.last.activity.time";
    private static final String LAST_PUSH_NOTIF_TIME = "last.push.notif.time";
    private static final String LAST_WELCOME_DIALOG_SHOW_COUNTER = "last.welcome.dialog.show.counter";
    private static final String LAST_WELCOME_DIALOG_SHOW_TIME = "last.welcome.dialog.show.time";
    private static final String PLAYED_INTRO_VIDEO = "played.intro.video";
    private static final String PREMIUM_DISCOUNT_CODE = "premium.discount.code";
    private static final String REFERRAL_LINK = "referral.link";
    private static final String USER_DATA = "USER_DATA";
    private static final String USER_ACTIVITY_DAY_NUMBER = "user.activity.day.number";
    private SharedPreferences sharedPreferences;

    private UserRepositoryParser userRepositoryParser;

    UserRepositoryImpl(@NonNull SharedPreferences sharedPreferences,
                       @NonNull DBHelper dbHelper,
                       @NonNull UserRepositoryParser userRepositoryParser) {

        super(dbHelper);
        this.sharedPreferences = sharedPreferences;
        this.userRepositoryParser = userRepositoryParser;
    }

    @Override
    public void addUserHabits(Set<UserHabit> userHabits) {
        // Makes one lookup per habit. A habit whose habit_id already has a row is skipped, not
        // overwritten, so changing a stored habit needs updateUserHabit. If two habits in the set
        // share an id, only the first is inserted, because the second lookup finds it.
        for (UserHabit userHabit : userHabits) {
            if (getUserHabit(userHabit.getHabitId()) == null) {
                dbHelper.getWritableDatabase().insert("user_habit", null, userRepositoryParser.parseUserHabitCreateValues(userHabit));
            }
        }
    }

    @Override
    public void addUserVoteForHabit(UserHabitVote vote) {
        // Inserts without checking, so calling this twice with one vote stores two rows.
        ContentValues contentValues = userRepositoryParser.getUserHabitVoteValues(vote);
        dbHelper.getWritableDatabase().insert(UserHabitVoteContract.FeedEntry.TABLE_NAME, null, contentValues);
    }

    @Override
    public void addUserVotesForHabits(Set<UserHabitVote> userHabitVotes) {
        for (UserHabitVote vote : userHabitVotes) {
            addUserVoteForHabit(vote);
        }
    }

    @Override
    public long countAllUserHabitsCount() {
        return dbHelper.count(UserHabitSpecification.allHabitsRawQuery());
    }

    @Override
    public int countCompletedHabitsFromBook(long bookId) {
        // Narrowed from long to int, so a count above Integer.MAX_VALUE would wrap.
        return (int) dbHelper.count(CompletedHabitSpecification.allFromBook(bookId));
    }

    @Override
    public void deleteUserHabit(long habitId) {
        // Deletes the user_habit rows whose habit_id equals habitId. Votes and completed habits
        // for that habit are kept.
        dbHelper.delete(
            UserHabitSpecification.newQuery().idIn(Sets.newHashSet(habitId)).get());
    }

    @Override
    public void dropAllUserData() {
        // Clears every preference in this SharedPreferences file, then deletes all rows of the
        // four user tables.
        sharedPreferences.edit().clear().apply();
        dbHelper.getWritableDatabase().delete("completed_habit", null, null);
        dbHelper.getWritableDatabase().delete("event", null, null);
        dbHelper.getWritableDatabase().delete("user_habit", null, null);
        dbHelper.getWritableDatabase().delete(UserHabitVoteContract.FeedEntry.TABLE_NAME, null, null);
    }

    @Override
    public Set<CompletedHabit> getAllCompletedHabits() {
        return dbHelper.query(CompletedHabitSpecification.newQuery().get(), ResultParserFactory.completedHabits());
    }

    @Override
    public Set<UserHabitVote> getAllUserHabitVotes() {
        return dbHelper.query(HabitVoteQuerySpecification.newQuery().get(), ResultParserFactory.userHabitVotesParser());
    }

    @Override
    @NonNull
    public Set<String> getChosenCategories() {
        Set<String> chosenCategories;
        // The new JSON key wins whenever it is present. The legacy string set is read only when it
        // is absent, and with neither key an empty set is returned.
        String json = sharedPreferences.getString(CHOSEN_CATEGORIES, null);
        if (json != null) {
            String[] strings = new Gson().fromJson(json, String[].class);
            // LinkedHashSet keeps the order of the JSON array.
            chosenCategories = new LinkedHashSet<>(Arrays.asList(strings));
        } else {
            chosenCategories = sharedPreferences.getStringSet(OLD_CHOSEN_CATEGORIES, Collections.<String>emptySet());
        }
        return chosenCategories;
    }

    @Override
    @Nullable
    public CompletedHabit getCompletedHabit(long id) {
        // Returns the first completed habit found for the id, or null when there is none.
        Set<CompletedHabit> completedHabits = dbHelper.query(CompletedHabitSpecification.newQuery().habitIdsIn(Sets.newHashSet(id)).get(), ResultParserFactory.completedHabits());
        for (CompletedHabit ch : completedHabits) {
            return ch;
        }
        return null;
    }

    @Override
    public Set<UserHabit> getCompletedUserHabits() {
        return dbHelper.query(UserHabitSpecification.newQuery().completed().get(), ResultParserFactory.userHabitsParser(this));
    }

    @Override
    public int getDailyWelcomeDialogShowNumber() {
        // Returns 0 when the counter was never written.
        return sharedPreferences.getInt(LAST_WELCOME_DIALOG_SHOW_COUNTER, 0);
    }

    @Override
    public Set<UserHabit> getInProgressUserHabitsOrderByCreateTimeDesc() {
        // Asks for create_time DESC in place of the default ascending sort.
        return dbHelper.query(
            UserHabitSpecification.newQuery().sortDesc("create_time").inProgress().get(),
            ResultParserFactory.userHabitsParser(this));
    }

    @Override
    public long getLastActivityTime() {
        // Times default to 0 when never stored.
        return sharedPreferences.getLong(LAST_ACTIVITY_TIME, 0);
    }

    @Override
    public long getLastPushNotificationSendTime() {
        return sharedPreferences.getLong(LAST_PUSH_NOTIF_TIME, 0);
    }

    @Override
    public long getLastWelcomeDialogShowTime() {
        return sharedPreferences.getLong(LAST_WELCOME_DIALOG_SHOW_TIME, 0);
    }

    @Override
    public String getPremiumDiscountPurchaseCode() {
        return sharedPreferences.getString(PREMIUM_DISCOUNT_CODE, null);
    }

    @Override
    public String getReferralLink() {
        return sharedPreferences.getString(REFERRAL_LINK, null);
    }

    @Override
    public long getStartTime() {
        // Uses a literal key rather than a constant, so this reader and setStartTime must be
        // changed together.
        return sharedPreferences.getLong("startTime", 0);
    }

    @Override
    public int getUserActivityDayNumber() {
        // Defaults to 1, unlike the other counters here, which default to 0.
        return sharedPreferences.getInt(USER_ACTIVITY_DAY_NUMBER, 1);
    }

    @Override
    @Nullable
    public UserHabit getUserHabit(long id) {
        // A habit id is expected to match at most one row. If several come back, the first one the
        // returned set yields is used.
        Set<UserHabit> userHabits = dbHelper.query(UserHabitSpecification.newQuery().idIn(Sets.newHashSet(id)).get(),
            ResultParserFactory.userHabitsParser(this));
        if (userHabits.isEmpty()) {
            return null;
        } else {
            return userHabits.iterator().next();
        }
    }

    @Override
    public Set<UserHabitVote> getUserHabitVotes(long habitId) {
        // Newest vote first, as requested by orderDescByTime.
        return dbHelper.query(
            HabitVoteQuerySpecification.newQuery().includeHabits(Sets.newHashSet(habitId)).orderDescByTime().get(),
            ResultParserFactory.userHabitVotesParser());
    }

    @Override
    public Set<UserHabit> getUserHabits() {
        return dbHelper.query(UserHabitSpecification.newQuery().get(),
            ResultParserFactory.userHabitsParser(this)
        );
    }

    @Override
    public Set<UserHabit> getUserHabits(Set<Long> userHabitsId) {
        return dbHelper.query(UserHabitSpecification.newQuery().idIn(userHabitsId).get(),
            ResultParserFactory.userHabitsParser(this)
        );
    }

    @Override
    public Set<UserHabit> getUserHabitsFromBook(Long bookId) {
        return dbHelper.query(UserHabitSpecification.newQuery().parentBooks(Sets.newHashSet(bookId)).get(), ResultParserFactory
            .userHabitsParser(this));
    }

    @Override
    public boolean hasAcceptedTerms() {
        return sharedPreferences.getBoolean(ACCEPTED_TERMS, false);
    }

    @Override
    public boolean hasUserSeen3ActionsAddedDialog() {
        return sharedPreferences.getBoolean(HAS_USER_SEEN_3_ACTIONS_DIALOG, false);
    }

    @Override
    public boolean hasUserSeenAnyHabitDetails() {
        return sharedPreferences.getBoolean(HAS_USER_SEEN_ANY_HABIT, false);
    }

    @Override
    public void incrementWelcomeDialogShowNumber() {
        // Reads the counter, then writes it back plus one: a stored 2 becomes 3, and a missing
        // counter becomes 1.
        int number = getDailyWelcomeDialogShowNumber();
        sharedPreferences.edit().putInt(LAST_WELCOME_DIALOG_SHOW_COUNTER, ++number).apply();
    }

    @Override
    public boolean isContentRestoreDone() {
        return sharedPreferences.getBoolean("contentRestoreDone", false);
    }

    @Override
    public UserHabits loadAllUserHabits() {
        Set<UserHabit> userHabits = getUserHabits();
        // The wrapper receives this repository as well as the loaded habits.
        return new UserHabits(userHabits, this);
    }

    @Override
    public Optional<UserHabitVote> loadLastUserHabitVote(long userId) {
        // The argument is used as the habit id filter. Sorting newest first with limit(1) leaves
        // only the latest vote.
        final HabitVoteQuerySpecification query = HabitVoteQuerySpecification.newQuery()
                                                                                    .includeHabits(Sets.newHashSet(userId))
                                                                                    .orderDescByTime()
                                                                                    .limit(1)
                                                                                    .get();
        Set<UserHabitVote> userHabitVotes = dbHelper.query(query
            , ResultParserFactory.userHabitVotesParser());
        // Returns absent when the habit has no votes.
        return userHabitVotes.isEmpty() ? Optional.<UserHabitVote>absent() : Optional.of(userHabitVotes.iterator().next());
    }

    @Override
    public SignedInUser loadUser() {
        // With nothing saved, "{}" parses to a SignedInUser with default field values instead of
        // null.
        String signedInUserJson = sharedPreferences.getString(USER_DATA, "{}");
        return new Gson().fromJson(signedInUserJson, SignedInUser.class);
    }

    @Override
    public UserAccount loadUserAccount() {
        String jsonUserAccount = sharedPreferences.getString("userAccount", null);
        if (jsonUserAccount == null) {
            // Returns a zeroed account when nothing has been saved yet.
            return new UserAccount(0L, 0L);
        } else {
            return new Gson().fromJson(jsonUserAccount, UserAccount.class);
        }
    }

    @Override
    public void markAcceptedTerms() {
        sharedPreferences.edit().putBoolean(ACCEPTED_TERMS, true).apply();
    }

    @Override
    public void markContentRestoreIsDone() {
        sharedPreferences.edit().putBoolean("contentRestoreDone", true).apply();
    }

    @Override
    public void markPlayedIntroductionVideo() {
        sharedPreferences.edit().putBoolean(PLAYED_INTRO_VIDEO, true).apply();
    }

    @Override
    public boolean playedIntroductionVideo() {
        return sharedPreferences.getBoolean(PLAYED_INTRO_VIDEO, false);
    }

    @Override
    public void removeUserHabitVotesWhereHabitIdIn(Set<Long> userHabitIds) {

        // Removes only the vote rows for the given habit ids.
        dbHelper.delete(HabitVoteQuerySpecification.newQuery().includeHabits(userHabitIds).get());
    }

    @Override
    public void saveCompletedHabit(CompletedHabit completedHabit) {
        ContentValues completedHabitCreate = userRepositoryParser.getCompletedHabitCreate(completedHabit);
        dbHelper.getWritableDatabase().insert("completed_habit", null, completedHabitCreate);
    }

    @Override
    public void saveCompletedHabits(Set<CompletedHabit> allCompletedHabits) {
        for (CompletedHabit ch : allCompletedHabits) {
            saveCompletedHabit(ch);
        }
    }

    @Override
    public void saveUser(final SignedInUser signedInUser) {
        // The Supplier delays building the log message until its get() is called. The user is
        // serialized a second time for storage below.
        EventLogger.debugInfoLog(new Supplier<String>() {
            @Override
            public String get() {
                return "save signedInUser = " + new Gson().toJson(signedInUser);
            }
        });
        sharedPreferences.edit().putString(USER_DATA, new Gson().toJson(signedInUser)).apply();
    }

    @Override
    public void saveUserAccount(UserAccount account) {
        sharedPreferences.edit().putString("userAccount", new Gson().toJson(account)).apply();
    }

    @Override
    public void setBoardingCompleted(boolean completed) {
        sharedPreferences.edit().putBoolean(BOARDING_COMPLETED, completed).apply();
    }

    @Override
    public void setChosenCategories(final Set<String> selectedCategories) {
        // Writes only the JSON key. The legacy set stays in place but is no longer read once this
        // key exists.
        String json = new Gson().toJson(selectedCategories);
        sharedPreferences.edit().putString(CHOSEN_CATEGORIES, json).apply();
    }

    @Override
    public void setLastActivityTime(long lastActivity) {
        sharedPreferences.edit().putLong(LAST_ACTIVITY_TIME, lastActivity).apply();
    }

    @Override
    public void setLastWelcomeDialogShowTime() {
        // Records the current wall-clock time in milliseconds rather than a value from the caller.
        sharedPreferences.edit().putLong(LAST_WELCOME_DIALOG_SHOW_TIME, System.currentTimeMillis()).apply();
    }

    @Override
    public void setPremiumDiscountPurchaseCode(String code) {
        sharedPreferences.edit().putString(PREMIUM_DISCOUNT_CODE, code).apply();
    }

    @Override
    public void setStartTime(long startTime) {
        sharedPreferences.edit().putLong("startTime", startTime).apply();
    }

    @Override
    public void setUserActivityDayNumber(int consecutiveDays) {
        sharedPreferences.edit().putInt(USER_ACTIVITY_DAY_NUMBER, consecutiveDays).apply();
    }

    @Override
    public void setUserHasSeenAnyHabitDetails() {
        sharedPreferences.edit().putBoolean(HAS_USER_SEEN_ANY_HABIT, true).apply();
    }

    @Override
    public void setUserHasUserSeen3ActionsAddedDialog() {
        sharedPreferences.edit().putBoolean(HAS_USER_SEEN_3_ACTIONS_DIALOG, true).apply();
    }

    @Override
    public void setWelcomeDialogShowNumber(int n) {
        // Overwrites the same counter that incrementWelcomeDialogShowNumber adds to.
        sharedPreferences.edit().putInt(LAST_WELCOME_DIALOG_SHOW_COUNTER, n).apply();
    }

    @Override
    public void updateLastPushNotificationSendTime() {
        sharedPreferences.edit().putLong(LAST_PUSH_NOTIF_TIME, System.currentTimeMillis()).apply();
    }

    @Override
    public void updateReferralLink(String referralLink) {
        sharedPreferences.edit().putString(REFERRAL_LINK, referralLink).apply();
    }

    @Override
    public void updateUserHabit(UserHabit userHabit) {
        // A null habit is ignored.
        if (userHabit != null) {
            final Set<Long> userHabitsIdSet = Sets.newHashSet(userHabit.getHabitId());
            UserHabitSpecification specification = UserHabitSpecification.newQuery()
                                                                              .idIn(userHabitsIdSet)
                                                                              .get();
            // The update values carry no habit_id, so the row is matched by id and its id column
            // is left unchanged.
            final ContentValues values = userRepositoryParser.getUserHabitUpdateValues(userHabit);
            dbHelper.update(specification, values);
        }
    }


}
