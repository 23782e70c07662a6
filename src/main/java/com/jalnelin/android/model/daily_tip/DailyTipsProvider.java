/*
 * Supplies the set of daily tips; implementations decide the source.
 */
package com.jalnelin.android.model.daily_tip;

import java.util.Set;

public interface DailyTipsProvider {
    Set<DailyTip> getDailyTips();
}
