/*
 * Implements the DailyTipRepository interface on top of DBHelper. Lookups by id go through a
 * DailyTipSpecification and DBHelper.query. First-tip, next-tip, id-listing and delete calls pass
 * straight to DBHelper's dedicated methods. Inserts and updates turn tips into ContentValues with
 * DailyTipParser.
 */
package com.jalnelin.android.repository;

import android.content.ContentValues;

import com.jalnelin.android.model.daily_tip.DailyTip;
import com.jalnelin.android.model.daily_tip.DailyTipsFactory;
import com.jalnelin.android.model.repository.DailyTipRepository;

import java.util.Set;

class DailyTipRepositoryImpl extends AbstractRepository implements DailyTipRepository {

    private DailyTipParser dailyTipParser;

    DailyTipRepositoryImpl(DBHelper dbHelper) {
        super(dbHelper);
        this.dailyTipParser = new DailyTipParser();
    }

    @Override
    public void deleteAllDailyTips() {
        dbHelper.deleteAllDailyTips();
    }

    @Override
    public Set<Long> getAllDailyTipIds() {
        return dbHelper.getAllDailyTipsIds();
    }

    @Override
    public DailyTip getDailyTipById(Long id) {
        DailyTipSpecification query = DailyTipSpecification.newQuery()
                .id(id)
                .limit(1)
                .get();

        // A query failure also arrives here as an empty set, because DBHelper.query logs the error
        // and returns one.
        Set<DailyTip> results = dbHelper.query(query, ResultParserFactory.dailyTipParser());

        if (results.isEmpty()) {
            // A missing id gives the factory's empty tip, not null.
            return DailyTipsFactory.createEmptyDailyTip();
        }

        return results.iterator().next();
    }

    @Override
    public DailyTip getFirstDailyTip() {
        return dbHelper.getFirstDailyTip();
    }

    @Override
    public DailyTip getOneDailyTipWithIdBiggerThan(long id) {
        // Passes null back to the caller when no later tip exists, unlike getFirstDailyTip.
        return dbHelper.getOneDailyTipWithIdBiggerThan(id);
    }

    @Override
    public void saveDailyTips(Set<DailyTip> dailyTips) {
        for (DailyTip dt : dailyTips) {
            // Each tip is inserted on its own, with no shared transaction. An id that already
            // exists makes SQLiteDatabase.insert return -1 and log instead of throwing, so that
            // tip is skipped.
            dbHelper.getWritableDatabase().insert(DailyTipContract.FeedEntry.TABLE_NAME, null, dailyTipParser.createDailyTipToContentValues(dt));
        }
    }

    @Override
    public void update(DailyTip dailyTip) {
        // The specification's selection matches _ID to the tip's id, so only that row is updated.
        AbstractQuerySpecification specification = DailyTipSpecification.newQuery().id(dailyTip.getId()).get();
        ContentValues contentValues = dailyTipParser.updateDailyTipToContentValues(dailyTip);
        dbHelper.update(specification, contentValues);
    }
}
