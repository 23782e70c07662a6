/*
 * Event for the app being opened, with a fixed description and the given source.
 */
package com.jalnelin.android.model.event;

public class UserOpenedAppEvent extends Event {


    UserOpenedAppEvent(String source) {
        super(source);
    }

    @Override
    public String getDescription() {
        return "Opened: App";
    }
}
