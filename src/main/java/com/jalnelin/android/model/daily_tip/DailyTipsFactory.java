/*
 * Creates tips, the tip reader and the tip merger, giving other packages access to their
 * package-private constructors.
 */
package com.jalnelin.android.model.daily_tip;

import com.jalnelin.android.model.repository.DailyTipRepository;
import com.jalnelin.android.model.user.SignedInUser;

public class DailyTipsFactory {

    /**
     * Package-private shorthand: no image and importance 0.
     */
    static DailyTip createDailyTip(long id, String content) {
        return createDailyTip(id, content, null, 0);
    }

    public static DailyTip createDailyTip(long id, String content, String imageUrl, int importance) {
        return new DailyTip(id, content, imageUrl, importance);
    }

    /**
     * Tip with id 0, importance 0 and a null imageUrl.
     */
    public static DailyTip createEmptyDailyTip() {
        return new DailyTip(0, "", 0);
    }

    public static DailyTipReader getDailyTipReader(DailyTipRepository repository, SignedInUser user) {
        return new DailyTipReader(repository, user);
    }

    public static DailyTips getDailyTips(DailyTipRepository dailyTipRepository) {
        return new DailyTips(dailyTipRepository);
    }
}
