/*
 * Event for a sent push notification; its fixed description is worded as received.
 */
package com.jalnelin.android.model.event;

public class PushNotificationSentEvent extends Event {

    PushNotificationSentEvent(String source) {
        super(source);
    }

    @Override
    public String getDescription() {
        return "Received: Push notification";
    }
}
