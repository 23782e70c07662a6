/*
 * Bean written to user_app_state/<uid> by FirebaseService's transaction. Firebase maps each public
 * getter to a child key, so the getter names fix the remote keys, including premiumExpirationDate
 * and userHabits, which RemoteChangeListener reads. All time fields hold seconds, not
 * milliseconds.
 */
package com.jalnelin.android.service.firebase;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

class FirebaseUserDTO {

    private List<CompletedHabitDTO> completedHabits;

    private List<CustomUserHabitDTO> customHabits;

    private List<Long> dailyActivityTimestamps;

    private long lastDailyTipTime;

    private long lastDailyTipId;

    private long premiumExpirationDate;

    private ProfileDTO profile;

    private long trialExpirationDate;

    private UserSettingsDTO userSettings;

    private List<UserHabitDTO> userHabits;

    private List<String> chosenCategories;

    /**
     * Firebase needs the public no-argument constructor to create the class when reading data
     * back.
     */
    @SuppressWarnings("unused")
    public FirebaseUserDTO() {
    }

    /**
     * Stores the given lists as they are, without copying. All time arguments must already be in
     * seconds.
     */
    public FirebaseUserDTO(List<UserHabitDTO> userHabits, List<CompletedHabitDTO> completedHabits, UserSettingsDTO userSettings, long lastDailyTipTime, long lastDailyTipId, long premiumExpirationDate, long trialExpirationDate,
                           List<Long> dailyActivityTimestamps, ProfileDTO profile, List<CustomUserHabitDTO> customHabits, List<String> chosenCategories) {
        this.userHabits = userHabits;
        this.completedHabits = completedHabits;
        this.userSettings = userSettings;
        this.lastDailyTipTime = lastDailyTipTime;
        this.lastDailyTipId = lastDailyTipId;
        this.premiumExpirationDate = premiumExpirationDate;
        this.trialExpirationDate = trialExpirationDate;
        this.dailyActivityTimestamps = dailyActivityTimestamps;
        this.profile = profile;
        this.customHabits = customHabits;
        this.chosenCategories = chosenCategories;
    }

    @Nullable
    public List<String> getChosenCategories() {
        return chosenCategories;
    }

    /**
     * Never returns null: a missing list, for example one absent from remote data, yields a new
     * empty list. getUserHabits does the same, but the other list getters may return null.
     */
    @SuppressWarnings("unused")
    public List<CompletedHabitDTO> getCompletedHabits() {
        return completedHabits == null ? new ArrayList<CompletedHabitDTO>() : completedHabits;
    }

    @SuppressWarnings("unused")
    public List<CustomUserHabitDTO> getCustomHabits() {
        return customHabits;
    }

    @SuppressWarnings("unused")
    public List<Long> getDailyActivityTimestamps() {
        return dailyActivityTimestamps;
    }

    @SuppressWarnings("unused")
    public long getLastDailyTipId() {
        return lastDailyTipId;
    }

    @SuppressWarnings("unused")
    public long getLastDailyTipTime() {
        return lastDailyTipTime;
    }

    @SuppressWarnings("unused")
    public long getPremiumExpirationDate() {
        return premiumExpirationDate;
    }

    @SuppressWarnings("unused")
    public ProfileDTO getProfile() {
        return profile;
    }

    @SuppressWarnings("unused")
    public long getTrialExpirationDate() {
        return trialExpirationDate;
    }

    public List<UserHabitDTO> getUserHabits() {
        return userHabits == null ? new ArrayList<UserHabitDTO>() : userHabits;
    }

    public UserSettingsDTO getUserSettings() {
        return userSettings;
    }
}
