/*
 * Defines the daily-tip table's name, its columns and the SQL that builds it. The table is created
 * without importance, and a separate ALTER adds that column.
 */
package com.jalnelin.android.repository;

import android.provider.BaseColumns;

class DailyTipContract {

    /**
     * Rows that existed before this column was added read importance as 0.
     */
    static final String ADD_IMPORTANCE_COLUMN = "ALTER TABLE daily_tip ADD COLUMN importance INTEGER DEFAULT 0";

    static final String CREATE_TABLE_QUERY = "CREATE TABLE " + FeedEntry.TABLE_NAME + " (" +
            FeedEntry._ID + " INTEGER PRIMARY KEY," +
            FeedEntry.COLUMN_NAME_CONTENT + " TEXT," +
            FeedEntry.COLUMN_NAME_IMAGE_URL + " TEXT)";

    private DailyTipContract() {
    }

    static class FeedEntry implements BaseColumns {
        static final String TABLE_NAME = "daily_tip";
        static final String COLUMN_NAME_CONTENT = "content";
        static final String COLUMN_NAME_IMAGE_URL = "image_url";
        static final String COLUMN_IMPORTANCE = "importance";

        /**
         * Includes importance, so queries using this array need ADD_IMPORTANCE_COLUMN to have run
         * on top of CREATE_TABLE_QUERY.
         */
        static final String[] ALL_COLUMNS = {_ID, COLUMN_NAME_CONTENT, COLUMN_NAME_IMAGE_URL, COLUMN_IMPORTANCE};
    }

}
