/*
 * Carries the single daily tip notification flag as a bean with an empty constructor and a getter,
 * so serializers can build and read it.
 */
package com.jalnelin.android.service.firebase;

public class UserSettingsDTO {

    private boolean dailyTipNotificationEnabled;

    public UserSettingsDTO() {
    }

    public UserSettingsDTO(boolean dailyTipNotificationEnabled) {
        this.dailyTipNotificationEnabled = dailyTipNotificationEnabled;
    }

    public boolean isDailyTipNotificationEnabled() {
        return dailyTipNotificationEnabled;
    }
}
