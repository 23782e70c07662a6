/*
 * Event recording whether daily tip push notifications were switched on or off.
 */
package com.jalnelin.android.model.event;

import java.util.Locale;

public class DailyTipNotificationStateChanged extends Event {

    private boolean enabled;

    DailyTipNotificationStateChanged(boolean enabled,String uuid) {
        super(uuid);
        this.enabled = enabled;
    }

    @Override
    public String getDescription() {
        // For example, enabled true gives "Turned on: Push notifications".
        return String.format(Locale.getDefault(), "Turned %s: Push notifications", enabled ? "on" : "off");
    }

}
