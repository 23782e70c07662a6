/*
 * Keeps search trend strings as a single string set under TREND_SEARCH_LIST. Saving adds to what
 * is already stored and never removes anything, and duplicates collapse because a set is stored.
 * removeAll wipes every key in the preferences file.
 */
package com.jalnelin.android.repository;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TrendSearchRepository {

    private SharedPreferences sharedPreferences;

    TrendSearchRepository (SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    private List<String> getTrends () {
        List<String> trends = new ArrayList<>();
        // No stored set yields an empty list, so loadAll returns an empty list rather than null.
        // The list order follows the iteration order of the stored set.
        Set<String> trendsSet = sharedPreferences.getStringSet("TREND_SEARCH_LIST", null);
        if (trendsSet != null) {
            trends.addAll(trendsSet);
        }
        return trends;
    }

    private void saveTrend(String trend) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Builds a fresh set from a copy of the stored values instead of changing the set that
        // getStringSet returned, and writes that new set back.
        Set<String> trends = Sets.newLinkedHashSet(getTrends());
        trends.add(trend);
        editor.putStringSet("TREND_SEARCH_LIST", trends);
        editor.apply();
    }


    @Nullable
    public List<String> loadAll() {
        return getTrends();
    }


    public void removeAll() {
       sharedPreferences.edit().clear().apply();
    }

    public void save(List<String > trends) {
        // Each trend gets its own read-modify-write. apply() updates memory at once, so the next
        // saveTrend sees the previous addition. Saving [a, b, a] onto an empty store leaves {a,
        // b}, and an empty list writes nothing.
        for (String trend : trends) {
            saveTrend(trend);
        }

    }

}
