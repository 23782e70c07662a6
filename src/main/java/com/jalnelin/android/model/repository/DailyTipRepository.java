/*
 * Contract for the stored daily tips: a bulk save and wipe, lookups by id, the first tip, and a
 * tip past a given id.
 */
package com.jalnelin.android.model.repository;

import com.jalnelin.android.model.daily_tip.DailyTip;

import java.util.Set;

public interface DailyTipRepository {

    void deleteAllDailyTips();

    Set<Long> getAllDailyTipIds();

    DailyTip getDailyTipById(Long id);

    DailyTip getFirstDailyTip();

    DailyTip getOneDailyTipWithIdBiggerThan(long id);

    void saveDailyTips(Set<DailyTip> dailyTips);

    void update(DailyTip dailyTip);
}
