/*
 * Event for the app being opened from a push notification, holding only the source and fixed text.
 */
package com.jalnelin.android.model.event;

class UserOpenedAppWithPushNotificationEvent extends Event {

    UserOpenedAppWithPushNotificationEvent(String source) {
        super(source);
    }

    @Override
    public String getDescription() {
        return "Opened: App via push";
    }
}
