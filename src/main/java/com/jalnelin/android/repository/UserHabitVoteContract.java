/*
 * Defines the user_habit_vote table: its CREATE statement, its name and three INTEGER columns,
 * habit_id, vote and timestamp.
 */
package com.jalnelin.android.repository;

class UserHabitVoteContract {

    /**
     * There is no primary key or unique constraint, so the same vote can be stored more than once.
     */
    static final String CREATE_TABLE_QUERY =
        "CREATE TABLE " + UserHabitVoteContract.FeedEntry.TABLE_NAME + " (" +
            UserHabitVoteContract.FeedEntry.COLUMN_NAME_HABIT_ID + " INTEGER," +
            UserHabitVoteContract.FeedEntry.COLUMN_NAME_VOTE + " INTEGER," +
            UserHabitVoteContract.FeedEntry.COLUMN_NAME_TIMESTAMP + " INTEGER)";

    private UserHabitVoteContract() {

    }

    /**
     * Lists the columns in the same order as CREATE_TABLE_QUERY.
     */
    final static String[] ALL_COLUMNS = new String[] {
        UserHabitVoteContract.FeedEntry.COLUMN_NAME_HABIT_ID,
        UserHabitVoteContract.FeedEntry.COLUMN_NAME_VOTE,
        UserHabitVoteContract.FeedEntry.COLUMN_NAME_TIMESTAMP
    };
    static class FeedEntry {

        static final String TABLE_NAME = "user_habit_vote";

        static final String COLUMN_NAME_HABIT_ID = "habit_id";
        static final String COLUMN_NAME_VOTE = "vote";
        static final String COLUMN_NAME_TIMESTAMP = "timestamp";
    }
}
