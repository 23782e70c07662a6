/*
 * Holds the SQL for the user_habit table: the initial two-column CREATE statement, ALTER
 * statements that each add one column with a default, and two four-step sequences that rebuild the
 * table to remove a column. FeedEntry names the table and its columns, and ALL_COLUMNS is the
 * projection that UserHabitsParser reads back.
 */
package com.jalnelin.android.repository;

class UserHabitContract {

    static final String ADD_CREATE_DATE_COLUMN = "ALTER TABLE " + FeedEntry.TABLE_NAME +
      " ADD COLUMN " + FeedEntry.COLUMN_CREATE_TIME + " INTEGER DEFAULT 0";

    static final String ADD_LAST_VOTE_TIME_COLUMN = "ALTER TABLE " + FeedEntry.TABLE_NAME +
      " ADD COLUMN " + FeedEntry.COLUMN_LAST_VOTE + " INTEGER DEFAULT 0";

    /**
     * progress and total_to_repeat default to 20, and progress_float defaults to 0.0.
     * UserHabitsParser sends a row with progress_float 0.0 and progress other than 20 to its
     * repository-based path.
     */
    static final String ADD_PROGRESS_COLUMN = "ALTER TABLE " + FeedEntry.TABLE_NAME +
      " ADD COLUMN " + FeedEntry.COLUMN_PROGRESS + " INTEGER DEFAULT 20";

    static final String ADD_PROGRESS_FLOAT_COLUMN = "ALTER TABLE " + FeedEntry.TABLE_NAME +
      " ADD COLUMN " + FeedEntry.COLUMN_PROGRESS_FLOAT + " DECIMAL DEFAULT 0.0";

    static final String ADD_PUSH_TIME_COLUMN = "ALTER TABLE " + UserHabitContract.FeedEntry.TABLE_NAME +
      " ADD COLUMN " + FeedEntry.COLUMN_PUSH_TIME + " TEXT DEFAULT NULL";

    static final String ADD_SKIP_STRUGGLE_TIME_COLUMN = "ALTER TABLE " + FeedEntry.TABLE_NAME +
      " ADD COLUMN " + FeedEntry.COLUMN_SKIP_STRUGGLE_TIME + " INTEGER DEFAULT 0";

    static final String ADD_TOTAL_TO_REPEAT_COLUMN = "ALTER TABLE " + FeedEntry.TABLE_NAME +
      " ADD COLUMN " + FeedEntry.COLUMN_TOTAL_TO_REPEAT + " INTEGER DEFAULT 20";

    static final String ADD_USER_NOTE_COLUMN = "ALTER TABLE " + FeedEntry.TABLE_NAME +
      " ADD COLUMN " + FeedEntry.COLUMN_USER_NOTE + " TEXT DEFAULT NULL";

    /**
     * Only habit_id and state exist at creation; every other column arrives through one of the
     * ADD_ statements.
     */
    static final String CREATE_TABLE_QUERY = "CREATE TABLE " + FeedEntry.TABLE_NAME +
      " (" +
      FeedEntry.COLUMN_NAME_HABIT_ID + " INTEGER," +
      FeedEntry.COLUMN_NAME_STATE + " TEXT" +
      ")";

    /**
     * Filters on the state column, so it works only while that column exists, which is before the
     * DROP_STATUS_COLUMN steps rebuild the table without it.
     */
    static final String DELETE_ALL_SKIPPED_AND_DONE_HABITS =
      "DELETE FROM " + FeedEntry.TABLE_NAME + " WHERE " + FeedEntry.COLUMN_NAME_STATE + " IN ('SKIPPED', 'DONE')";

    /**
     * The four steps remove a column by rebuilding the table: rename it to user_habit_temp, create
     * a new user_habit, copy the rows across, then drop the temp table. They must run in that
     * order.
     */
    static final String DROP_SKIP_STRUGGLE_COLUMN_STEP_1 = "ALTER TABLE " + FeedEntry.TABLE_NAME +
      " RENAME TO " + FeedEntry.TABLE_NAME + "_temp;";

    /**
     * The rebuilt table has only habit_id and create_time, so skip_struggle_time and every other
     * earlier column are gone once step 3 copies these two.
     */
    static final String DROP_SKIP_STRUGGLE_COLUMN_STEP_2 = "CREATE TABLE " + FeedEntry.TABLE_NAME +
      " (" + FeedEntry.COLUMN_NAME_HABIT_ID + " INTEGER," + FeedEntry.COLUMN_CREATE_TIME + " INTEGER DEFAULT 0);";

    /**
     * INSERT with SELECT copies by position, so the column order here must match the order created
     * in step 2.
     */
    static final String DROP_SKIP_STRUGGLE_COLUMN_STEP_3 = "INSERT INTO " + FeedEntry.TABLE_NAME + " SELECT " +
      FeedEntry.COLUMN_NAME_HABIT_ID + ", " + FeedEntry.COLUMN_CREATE_TIME + " FROM " + FeedEntry.TABLE_NAME + "_temp;";

    static final String DROP_SKIP_STRUGGLE_COLUMN_STEP_4 = "DROP TABLE " + FeedEntry.TABLE_NAME + "_temp;";

    /**
     * Same rename, recreate, copy and drop sequence as above, this time leaving out state.
     */
    static final String DROP_STATUS_COLUMN_STEP_1 = "ALTER TABLE " + UserHabitContract.FeedEntry.TABLE_NAME +
      " RENAME TO " + UserHabitContract.FeedEntry.TABLE_NAME + "_temp;";

    /**
     * Keeps habit_id, create_time and skip_struggle_time, so step 3 needs the old table to have
     * create_time and skip_struggle_time already, which means ADD_CREATE_DATE_COLUMN and
     * ADD_SKIP_STRUGGLE_TIME_COLUMN must have run first.
     */
    static final String DROP_STATUS_COLUMN_STEP_2 = "CREATE TABLE " + UserHabitContract.FeedEntry.TABLE_NAME +
      " (" + UserHabitContract.FeedEntry.COLUMN_NAME_HABIT_ID + " INTEGER," + UserHabitContract.FeedEntry.COLUMN_CREATE_TIME +
      " INTEGER DEFAULT 0, " + UserHabitContract.FeedEntry.COLUMN_SKIP_STRUGGLE_TIME + " INTEGER DEFAULT 0);";

    static final String DROP_STATUS_COLUMN_STEP_3 = "INSERT INTO " + UserHabitContract.FeedEntry.TABLE_NAME + " SELECT " +
      UserHabitContract.FeedEntry.COLUMN_NAME_HABIT_ID + ", " + UserHabitContract.FeedEntry.COLUMN_CREATE_TIME +
      ", " + UserHabitContract.FeedEntry.COLUMN_SKIP_STRUGGLE_TIME +
      " FROM " + UserHabitContract.FeedEntry.TABLE_NAME + "_temp;";

    static final String DROP_STATUS_COLUMN_STEP_4 = "DROP TABLE " +
      UserHabitContract.FeedEntry.TABLE_NAME + "_temp;";

    private UserHabitContract() {
    }

    static class FeedEntry {

        static final String TABLE_NAME = "user_habit";

        static final String COLUMN_CREATE_TIME = "create_time";

        static final String COLUMN_LAST_VOTE = "last_vote";

        static final String COLUMN_NAME_HABIT_ID = "habit_id";

        static final String COLUMN_NAME_STATE = "state";

        static final String COLUMN_PROGRESS = "progress";

        static final String COLUMN_PROGRESS_FLOAT = "progress_float";

        static final String COLUMN_PUSH_TIME = "push_notification_time";

        static final String COLUMN_SKIP_STRUGGLE_TIME = "skip_struggle_time";

        static final String COLUMN_TOTAL_TO_REPEAT = "total_to_repeat";

        static final String COLUMN_USER_NOTE = "user_note";

        /**
         * Projection for reading user habits, holding every column UserHabitsParser reads. The
         * order does not matter because the parser looks columns up by name. state and
         * skip_struggle_time are not included.
         */
        static final String[] ALL_COLUMNS = {
          COLUMN_NAME_HABIT_ID,
          COLUMN_CREATE_TIME,
          COLUMN_PROGRESS,
          COLUMN_PROGRESS_FLOAT,
          COLUMN_LAST_VOTE,
          COLUMN_PUSH_TIME,
          COLUMN_USER_NOTE,
          COLUMN_TOTAL_TO_REPEAT
        };
    }
}
