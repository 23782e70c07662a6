/*
 * Applies a time picked in a time dialog as the daily tip notification time. It reschedules the
 * daily check, stores the hour and minute in the user settings and saves them. It then refreshes
 * the shown time and logs the choice with the device id.
 */
package com.jalnelin.android.activity.habit_summary;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.jalnelin.android.activity.authorization.DeviceUuidFactory;
import com.jalnelin.android.infra.scheduler.JalneLinScheduler;

import java.lang.ref.WeakReference;

class OnHourSelected implements TimePickerDialog.OnTimeSetListener {
    /**
     * Held weakly so that a pending dialog callback does not keep a closed fragment alive; once
     * the reference is cleared, the picked time is dropped.
     */
    private WeakReference<SettingsFragment> settingsFragment;

    OnHourSelected(SettingsFragment settingsFragment) {
        this.settingsFragment = new WeakReference<>(settingsFragment);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (settingsFragment.get() != null) {
            JalneLinScheduler
                    .getInstance()
                    .setCheckDailyTipNotificationEveryDay(settingsFragment.get().getContext(),
                            hourOfDay,
                            minute);
            settingsFragment.get().getUserSettings().updatePushTime(hourOfDay, minute);
            settingsFragment.get().getUserSettingsRepository().saveUserSettings(settingsFragment.get().getUserSettings());
            settingsFragment.get().refreshPushNotificationHour();

            settingsFragment.get().getEventLogger().logPushNotificationTimeSet(hourOfDay,
                    minute,
                    new DeviceUuidFactory(settingsFragment.get().getContext()).getDeviceUuid().toString());
        }
    }

}
