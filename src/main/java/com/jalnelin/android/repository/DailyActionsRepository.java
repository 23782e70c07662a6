/*
 * Keeps DailyAction objects in a SharedPreferences file, one entry per action, each stored as a
 * Gson JSON string. save keys an entry by the action's date. load, remove and loadAll look entries
 * up by key, and loadAll decodes every key in the file through load. Writes use apply, which
 * updates the in-memory preferences at once and persists them in the background.
 */
package com.jalnelin.android.repository;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.jalnelin.android.model.daily_action.DailyAction;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DailyActionsRepository {

    private SharedPreferences sharedPreferences;

    DailyActionsRepository(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    @Nullable
    public DailyAction load(String uuid) {
        // A missing key gives null, which load passes on as a null result.
        String daJSON = sharedPreferences.getString(uuid, null);

        if (daJSON != null) {
            return new Gson().fromJson(daJSON, DailyAction.class);
        }

        return null;
    }

    /**
     * Returns null, not an empty set, when the preferences file has no entries at all. Callers
     * must check for it.
     */
    @Nullable
    public Set<DailyAction> loadAll() {
        Map<String, ?> allDAs = sharedPreferences.getAll();
        if (!allDAs.isEmpty()) {
            List<DailyAction> results = new ArrayList<>();
            for (String uuid : allDAs.keySet()) {
                DailyAction daily = load(uuid);
                if (daily != null) {
                    results.add(daily);
                }
            }
            // Whether two decoded actions collapse into one entry depends on DailyAction's equals
            // and hashCode.
            return new LinkedHashSet<>(results);
        }
        return null;
    }

    public void remove(String uuid) {
        sharedPreferences.edit().remove(uuid).apply();
    }

    public void removeAll() {
        // Clears every key in this preferences file, not only the ones save wrote.
        sharedPreferences.edit().clear().apply();
    }

    public void save(DailyAction dailyAction) {
        // The key is the action's date, so saving a second action with the same date replaces the
        // first.
        sharedPreferences.edit().putString(dailyAction.getDate(), new Gson().toJson(dailyAction)).apply();
    }
}
