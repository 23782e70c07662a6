/*
 * Persists user settings as one JSON string under the "userSettings" preference key. When nothing
 * has been saved, it returns a fixed default object.
 */
package com.jalnelin.android.repository;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.jalnelin.android.model.user.UserSettings;

public class UserSettingsRepository {

    private SharedPreferences sharedPreferences;

    UserSettingsRepository(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    public UserSettings loadUserSettings() {
        String jsonUserSettings = sharedPreferences.getString("userSettings", null);
        if (jsonUserSettings == null) {
            // These defaults apply only until saveUserSettings has written a value.
            return new UserSettings(true, 8, 0);
        } else {
            return new Gson().fromJson(jsonUserSettings, UserSettings.class);
        }
    }

    public void saveUserSettings(UserSettings settings) {
        sharedPreferences.edit().putString("userSettings", new Gson().toJson(settings)).apply();
    }
}
