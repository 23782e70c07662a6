/*
 * Picks the tip to show today for the signed-in user, cycling through tips by id.
 */
package com.jalnelin.android.model.daily_tip;

import com.jalnelin.android.model.repository.DailyTipRepository;
import com.jalnelin.android.model.time.Time;
import com.jalnelin.android.model.user.SignedInUser;

public class DailyTipReader {

    private final DailyTipRepository dailyTipRepository;
    private final SignedInUser signedInUser;

    DailyTipReader(DailyTipRepository repository, SignedInUser signedInUser) {
        dailyTipRepository = repository;
        this.signedInUser = signedInUser;
    }

    /**
     * Takes the next tip after the last shown id and wraps to the first tip once no id is larger.
     * With tips 1 to 5 and last id 5, it returns 1.
     */
    private DailyTip getDailyTip() {
        DailyTip dailyTip = dailyTipRepository.getOneDailyTipWithIdBiggerThan(
                signedInUser.getLastDailyTipId());
        if (dailyTip == null) {
            dailyTip = dailyTipRepository.getFirstDailyTip();
        }
        return dailyTip;
    }

    private boolean shouldUseNextDailyTip(Long lastDailyTipTime) {
        return Time.isNotToday(lastDailyTipTime);
    }

    public DailyTip getDailyTipForToday() {
        DailyTip dailyTip;
        if (shouldUseNextDailyTip(signedInUser.getLastDailyTipTime())) {
            dailyTip = getDailyTip();
            signedInUser.updateLastDailyTipId(dailyTip.getId());
        } else dailyTip = dailyTipRepository.getDailyTipById(signedInUser.getLastDailyTipId());
        // Runs on both branches, so later calls on the same day reread the stored id instead of
        // advancing.
        signedInUser.updateLastDailyTipTime();

        return dailyTip;
    }

}
