/*
 * Merges incoming daily tips into the repository by id.
 */
package com.jalnelin.android.model.daily_tip;

import androidx.annotation.NonNull;

import com.jalnelin.android.model.repository.DailyTipRepository;

import java.util.HashSet;
import java.util.Set;

public class DailyTips {

    private DailyTipRepository dailyTipRepository;

    DailyTips(DailyTipRepository dailyTipRepository) {
        this.dailyTipRepository = dailyTipRepository;
    }

    public void addNewDailyTips(@NonNull Set<DailyTip> newDailyTips) {
        // Read once up front, so the split reflects the stored tips before any write.
        Set<Long> currentDailyTipsIds = dailyTipRepository.getAllDailyTipIds();
        Set<DailyTip> newDailyTipsFiltered = new HashSet<>();
        Set<DailyTip> updatedTips = new HashSet<>();
        for (DailyTip newDailyTip : newDailyTips) {
            // Ids not yet stored are inserted in one batch, and known ids are updated one by one.
            // Stored {1, 2} with incoming 2 and 3 inserts 3 and updates 2.
            if (!currentDailyTipsIds.contains(newDailyTip.getId()))
                newDailyTipsFiltered.add(newDailyTip);
            else {
                updatedTips.add(newDailyTip);
            }
        }
        if (!newDailyTipsFiltered.isEmpty())
            dailyTipRepository.saveDailyTips(newDailyTipsFiltered);
        for (DailyTip dailyTip : updatedTips) {
            dailyTipRepository.update(dailyTip);
        }
    }
}
