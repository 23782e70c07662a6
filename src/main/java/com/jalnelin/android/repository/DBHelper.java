/*
 * Wraps one SQLite database for the repositories in this package: it creates the schema by running
 * every migration and upgrades it by running only the migrations between the two versions. Most
 * reads take an AbstractQuerySpecification, which supplies table, columns, selection, bind
 * arguments, sort and limit. A ResultParser then turns the cursor into a set. The daily-tip
 * helpers instead build their queries directly and map rows with rowToDailyTip. Every read that
 * opens a cursor closes it, and the two parser-based reads log any exception and return an empty
 * set.
 */
package com.jalnelin.android.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalnelin.android.model.daily_tip.DailyTip;
import com.jalnelin.android.model.daily_tip.DailyTipsFactory;
import com.jalnelin.android.model.event.EventLogger;
import com.jalnelin.android.repository.DailyTipContract.FeedEntry;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class DBHelper extends SQLiteOpenHelper {

    DBHelper(Context context) {
        // The database name and schema version come from DatabaseConfig and Migration, so raising
        // Migration's version is what triggers onUpgrade. A null cursor factory means SQLite's
        // default cursors are used.
        super(context, DatabaseConfig.getDatabaseName(), null, Migration.getVersion());
    }

    /**
     * Returns a provider rather than a cursor, so the query only runs when provideCursor is called
     * inside the caller's try block, where failures are logged.
     */
    private CursorProvider getCursorFromRawQuery(final String query, final SQLiteDatabase sqLiteDatabase) {
        return new CursorProvider() {
            @Override
            public Cursor provideCursor() {
                return sqLiteDatabase.rawQuery(query, new String[]{});
            }
        };
    }

    /**
     * Maps the specification onto SQLiteDatabase.query: selectQuery() is the table and sort() and
     * limit() fill the ORDER BY and LIMIT. GROUP BY and HAVING are always null.
     */
    private CursorProvider getCursorFromSpecification(final AbstractQuerySpecification specification,
                                                      final SQLiteDatabase sqLiteDatabase) {
        return new CursorProvider() {
            @Override
            public Cursor provideCursor() {
                // Java evaluates arguments left to right, so getSelection() runs before args().
                // The specifications shown add their bind values to args while building the
                // selection, so that order is what fills the arguments.
                return sqLiteDatabase.query(specification.selectQuery(), specification.columns(), specification.getSelection(),
                        specification.args(), null, null, specification.sort(), specification.limit());
            }
        };
    }

    /**
     * The cursor must already be on a row and must contain all four daily-tip columns, as
     * FeedEntry.ALL_COLUMNS does.
     */
    private DailyTip rowToDailyTip(Cursor cursor) {
        return DailyTipsFactory.createDailyTip(cursor.getLong(cursor.getColumnIndex(FeedEntry._ID)),
                cursor.getString(cursor.getColumnIndex(DailyTipContract.FeedEntry.COLUMN_NAME_CONTENT)),
                cursor.getString(cursor.getColumnIndex(DailyTipContract.FeedEntry.COLUMN_NAME_IMAGE_URL)),
                cursor.getInt(cursor.getColumnIndex(DailyTipContract.FeedEntry.COLUMN_IMPORTANCE)));
    }

    /**
     * Lets SQLite compute COUNT(*) with the specification's filter, so no rows are copied into a
     * cursor. A null selection counts the whole table.
     */
    long count(AbstractQuerySpecification specification) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), specification.getTableName(),
                specification.getSelection(), specification.args());
    }

    /**
     * Unlike the specification overload, this runs the full raw query and counts the rows in the
     * resulting cursor. The finally block closes the cursor even when rawQuery or getCount throws.
     */
    long count(String query) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(query, null);
            return cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * A null selection from the specification, such as one built without an id, deletes every row
     * of the table.
     */
    void delete(AbstractQuerySpecification specification) {
        getWritableDatabase().delete(specification.getTableName(), specification.getSelection(), specification.args());
    }

    void deleteAllDailyTips() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Null where-clause and arguments remove every row in the daily-tip table.
        db.delete(FeedEntry.TABLE_NAME, null, null);
    }

    /**
     * Returns the ids in a HashSet, so the caller gets no particular order. An empty table gives
     * an empty set.
     */
    Set<Long> getAllDailyTipsIds() {
        Set<Long> ids = new HashSet<>();

        SQLiteDatabase db = this.getReadableDatabase();

        String[] projection = {
                FeedEntry._ID
        };

        Cursor cursor = db.query(
                FeedEntry.TABLE_NAME,   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                null,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                Long id = cursor.getLong(
                        cursor.getColumnIndex(FeedEntry._ID)
                );
                ids.add(id);
            }
        }
        cursor.close();

        return ids;
    }

    public <T> Set<T> getFiltredHabits(String filter, ResultParser<T> resultParser) {
        Cursor cursor = null;
        try {
            // For example, the filter run becomes LIKE '%run%', a substring match on long_title
            // capped at 50 rows. sqlEscapeString quotes the pattern and doubles any single quote,
            // but a % or _ inside the filter still acts as a LIKE wildcard.
            String query = "SELECT * from habit WHERE long_title LIKE "
                    + DatabaseUtils.sqlEscapeString("%" + filter + "%") + " LIMIT 50";
            cursor = getCursorFromRawQuery(query, getReadableDatabase()).provideCursor();
            return resultParser.parse(cursor);
        } catch (Exception e) {
            EventLogger.logError(e);
            return new LinkedHashSet<>();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Starts from the factory's empty tip, so an empty table returns that empty object rather than
     * null.
     */
    DailyTip getFirstDailyTip() {
        DailyTip dailyTip = DailyTipsFactory.createEmptyDailyTip();

        SQLiteDatabase db = this.getReadableDatabase();

        // Ordering by _ID ascending with a limit of "1" picks the row with the lowest id.
        Cursor cursor = db.query(
                FeedEntry.TABLE_NAME,   // The table to query
                FeedEntry.ALL_COLUMNS,             // The array of columns to return (pass null to get all)
                null,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                FeedEntry._ID + " ASC", // The sort order
                "1"
        );

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            dailyTip = rowToDailyTip(cursor);
        }

        cursor.close();

        return dailyTip;
    }

    /**
     * Unlike getFirstDailyTip, this returns null when no row has a larger id. For example, with
     * ids 3, 7 and 9, passing 7 yields tip 9 and passing 9 yields null. The id must not be null,
     * because toString is called on it.
     */
    DailyTip getOneDailyTipWithIdBiggerThan(Long id) {
        DailyTip dailyTip = null;

        SQLiteDatabase db = this.getReadableDatabase();

        String selection = FeedEntry._ID + " > ?";
        String[] selectionArgs = {id.toString()};

        Cursor cursor = db.query(
                FeedEntry.TABLE_NAME,   // The table to query
                FeedEntry.ALL_COLUMNS,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                FeedEntry._ID + " ASC", // The sort order
                "1"
        );

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            dailyTip = rowToDailyTip(cursor);
        }

        cursor.close();

        return dailyTip;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh install runs the whole migration list in order, so the new schema matches an
        // upgraded one.
        for (String query : Migration.getAllMigrations()) {
            db.execSQL(query);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only the statements Migration reports for the step from oldVersion to newVersion,
        // on the transaction SQLiteOpenHelper opens for the upgrade.
        for (String query : Migration.getMigrationVersionDelta(oldVersion, newVersion)) {
            db.execSQL(query);
        }
    }

    /**
     * Same flow as getFiltredHabits: the cursor is built from the specification, handed to the
     * parser, and always closed. Errors turn into a logged, empty LinkedHashSet.
     */
    public <T> Set<T> query(AbstractQuerySpecification specification, ResultParser<T> resultParser) {
        Cursor cursor = null;
        try {
            cursor = getCursorFromSpecification(specification, getReadableDatabase()).provideCursor();
            return resultParser.parse(cursor);
        } catch (Exception e) {
            EventLogger.logError(e);
            return new LinkedHashSet<>();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Only the columns present in contentValues are changed. A null selection applies the update
     * to every row of the table.
     */
    void update(AbstractQuerySpecification specification, ContentValues contentValues) {
        getWritableDatabase().update(specification.getTableName(), contentValues, specification.getSelection(),
                specification.args());
    }

    /**
     * Defers cursor creation so that both query styles share the same try, catch and close
     * handling.
     */
    private interface CursorProvider {
        Cursor provideCursor();
    }
}
