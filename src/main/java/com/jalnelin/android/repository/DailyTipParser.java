/*
 * Turns a DailyTip into ContentValues keyed by the daily-tip column names. The insert form carries
 * the id and importance, while the update form carries only content and image URL.
 */
package com.jalnelin.android.repository;

import android.content.ContentValues;

import com.jalnelin.android.model.daily_tip.DailyTip;

class DailyTipParser {

    ContentValues createDailyTipToContentValues(DailyTip dailyTip) {
        ContentValues values = new ContentValues();
        // The id is written explicitly, so inserted rows keep the tip's own id instead of one
        // SQLite assigns.
        values.put(DailyTipContract.FeedEntry._ID, dailyTip.getId());
        values.put(DailyTipContract.FeedEntry.COLUMN_NAME_CONTENT, dailyTip.getContent());
        values.put(DailyTipContract.FeedEntry.COLUMN_NAME_IMAGE_URL, dailyTip.getImageUrl());
        values.put(DailyTipContract.FeedEntry.COLUMN_IMPORTANCE, dailyTip.getImportance());

        return values;
    }

    /**
     * Leaves out _ID and importance, so an update changes only content and image URL and keeps the
     * stored importance.
     */
    ContentValues updateDailyTipToContentValues(DailyTip dailyTip) {
        ContentValues values = new ContentValues();
        values.put(DailyTipContract.FeedEntry.COLUMN_NAME_CONTENT, dailyTip.getContent());
        values.put(DailyTipContract.FeedEntry.COLUMN_NAME_IMAGE_URL, dailyTip.getImageUrl());

        return values;
    }

}
