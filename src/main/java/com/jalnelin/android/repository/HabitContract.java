/*
 * Defines the habit table: its name, its column constants, the statement that creates it, and the
 * ALTER statements that add later columns. CREATE_TABLE_QUERY builds only eight columns; type,
 * cover, how_to, importance and is_free come from the five ADD statements. ALL_COLUMNS lists all
 * thirteen, so any query using it needs every ALTER to have run. getAllColumnsWithAlias prefixes
 * those same thirteen names with a table alias, for queries that must qualify columns.
 */
package com.jalnelin.android.repository;

import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

class HabitContract {

    /**
     * Existing rows get 'habit' as their type.
     */
    static final String ADD_COLUMN_HABIT_TYPE = "ALTER TABLE "+ FeedEntry.TABLE_NAME+" ADD COLUMN "
            + FeedEntry.COLUMN_HABIT_TYPE + " TEXT DEFAULT 'habit'";
    static final String ADD_COLUMN_COVER = "ALTER TABLE "+ FeedEntry.TABLE_NAME+" ADD COLUMN "
            + FeedEntry.COLUMN_NAME_COVER + " TEXT DEFAULT NULL";
    static final String ADD_COLUMN_HOW_TO = "ALTER TABLE "+ FeedEntry.TABLE_NAME+" ADD COLUMN "
            + FeedEntry.COLUMN_HOW_TO + " TEXT DEFAULT NULL";
    /**
     * Existing rows get importance 0.
     */
    static final String ADD_IMPORTANCE_COLUMN = "ALTER TABLE "+ FeedEntry.TABLE_NAME+" ADD COLUMN "
            + FeedEntry.COLUMN_IMPORTANCE + " INTEGER DEFAULT 0";
    /**
     * BIT is not an SQLite storage type. The column takes NUMERIC affinity, and existing rows read
     * 1.
     */
    static final String ADD_IS_FREE_COLUMN = "ALTER TABLE "+ FeedEntry.TABLE_NAME+" ADD COLUMN "
            + FeedEntry.COLUMN_IS_FREE + " BIT DEFAULT 1";

    /**
     * Leaves out type, cover, how_to, importance and is_free, so a fresh database also needs the
     * ADD statements to match ALL_COLUMNS.
     */
    static final String CREATE_TABLE_QUERY = "CREATE TABLE " + FeedEntry.TABLE_NAME + " (" +
            FeedEntry._ID + " INTEGER PRIMARY KEY," +
            FeedEntry.COLUMN_BOOK_ID + " INTEGER," +
            FeedEntry.COLUMN_NAME_LONG_TITLE + " TEXT," +
            FeedEntry.COLUMN_NAME_DESCRIPTION + " TEXT," +
            FeedEntry.COLUMN_NAME_SHORT_TITLE + " TEXT," +
            FeedEntry.COLUMN_NAME_IS_ACTIVE + " INTEGER," +
            FeedEntry.COLUMN_NAME_THUMBNAIL + " TEXT," +
            FeedEntry.COLUMN_NAME_HABIT_CATEGORY + " TEXT)";

    private HabitContract() {
    }

    /**
     * For example, with alias h this returns h._id, h.book_id, h.habit_category and so on, in
     * ALL_COLUMNS order rather than creation order.
     */
    static List<String> getAllColumnsWithAlias(String tableNameAlias) {
        List<String> columns = new ArrayList<>();
        for (int index = 0; index < FeedEntry.ALL_COLUMNS.length; index++) {
            String column = String.format("%s.%s",
                    tableNameAlias,
                    FeedEntry.ALL_COLUMNS[index]);
            columns.add(column);
        }
        return columns;
    }

    static class FeedEntry implements BaseColumns {
        static final String TABLE_NAME = "habit";
        static final String COLUMN_BOOK_ID = "book_id";
        static final String COLUMN_HABIT_TYPE = "type";
        static final String COLUMN_NAME_LONG_TITLE = "long_title";
        static final String COLUMN_NAME_DESCRIPTION = "description";
        static final String COLUMN_NAME_SHORT_TITLE = "short_title";
        static final String COLUMN_NAME_IS_ACTIVE = "is_active";
        static final String COLUMN_NAME_THUMBNAIL = "thumbnail";
        static final String COLUMN_NAME_COVER = "cover";
        static final String COLUMN_HOW_TO = "how_to";
        static final String COLUMN_NAME_HABIT_CATEGORY = "habit_category";
        static final String COLUMN_IMPORTANCE = "importance";
        static final String COLUMN_IS_FREE = "is_free";

        /**
         * Holds thirteen names: the eight created columns plus the five added ones.
         */
        static final String[] ALL_COLUMNS = {_ID, COLUMN_BOOK_ID, COLUMN_NAME_HABIT_CATEGORY, COLUMN_NAME_LONG_TITLE,
                COLUMN_NAME_DESCRIPTION, COLUMN_NAME_SHORT_TITLE, COLUMN_NAME_IS_ACTIVE, COLUMN_NAME_THUMBNAIL,
                COLUMN_NAME_COVER, COLUMN_IMPORTANCE, COLUMN_HOW_TO, COLUMN_HABIT_TYPE, COLUMN_IS_FREE};
    }

}
