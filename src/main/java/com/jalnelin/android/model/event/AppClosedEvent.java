/*
 * Event recording that the app was closed, described by a fixed label.
 */
package com.jalnelin.android.model.event;

class AppClosedEvent extends Event {

    AppClosedEvent(String uuid) {
        super(uuid);
    }

    @Override
    public String getDescription() {
        return "Closed: App";
    }
}
