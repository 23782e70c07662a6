/*
 * SQL statements and column names for the table that stores serialised events, which has one
 * column each for time, type, message and uuid.
 */
package com.jalnelin.android.model.event;

import java.util.Locale;

public class EventContract {

    /**
     * Creates the table without the uuid column; ADD_UUID_COLUMN adds it afterwards.
     */
    public static final String CREATE_EVENTS_TABLE =
            "CREATE TABLE " + EventContract.FeedEntry.TABLE_NAME + " ("  +
                    FeedEntry.COLUMN_NAME_TIME + " INTEGER," +
                    FeedEntry.COLUMN_NAME_TYPE + " TEXT," +
                    FeedEntry.COLUMN_NAME_MESSAGE + " TEXT)";

    public static final String ADD_UUID_COLUMN = "ALTER TABLE " + EventContract.FeedEntry.TABLE_NAME + " ADD COLUMN " + FeedEntry.COLUMN_UUID + " TEXT";

    private EventContract() { }

    /**
     * Deletes rows whose type column, which holds fully qualified event class names, matches one
     * of the three listed classes.
     */
    public static final String DELETE_NOT_USED_EVENTS_1 = String.format(Locale.getDefault(), "DELETE FROM %s WHERE %s IN ('com.jalnelin.android.model.event.UserCompletedBooksEvent', 'com.jalnelin.android.model.event.UserHasAddedBooksEvent', 'com.jalnelin.android.model.event.UserHasDeletedBooksEvent')",FeedEntry.TABLE_NAME, FeedEntry.COLUMN_NAME_TYPE);

    /**
     * Has no WHERE clause, so it removes every stored event.
     */
    public static final String DELETE_ALL_EVENTS = "DELETE FROM " + FeedEntry.TABLE_NAME;


    public static class FeedEntry  {

        public static final String TABLE_NAME = "event";

        public static final String COLUMN_NAME_TIME = "time";

        public static final String COLUMN_NAME_TYPE = "type";

        public static final String COLUMN_NAME_MESSAGE = "message";

        public static final String COLUMN_UUID = "uuid";

        /**
         * Lists time, message and type in that order; uuid is not among them.
         */
        public static final String[] ALL_COLUMNS = {COLUMN_NAME_TIME, COLUMN_NAME_MESSAGE, COLUMN_NAME_TYPE};
    }
}
