/*
 * Event for choosing to rate the app later, with a fixed description.
 */
package com.jalnelin.android.model.event;

class ClickedRateLater extends Event {

    ClickedRateLater(String uuid) {
        super(uuid);
    }

    @Override
    public String getDescription() {
        return "Clicked: Rate later";
    }
}
