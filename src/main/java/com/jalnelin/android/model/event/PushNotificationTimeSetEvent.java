/*
 * Event recording a chosen notification time string, which is appended to the fixed description
 * text.
 */
package com.jalnelin.android.model.event;

class PushNotificationTimeSetEvent extends Event {

    private String time = "";

    PushNotificationTimeSetEvent(String time, String source) {
        super(source);
        this.time = time;
    }

    @Override
    public String getDescription() {
        return "Set: Push notifications time = " + time;
    }
}
