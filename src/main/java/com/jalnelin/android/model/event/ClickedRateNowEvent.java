/*
 * Event for choosing to rate the app now, with a fixed description.
 */
package com.jalnelin.android.model.event;

class ClickedRateNowEvent extends Event {

    ClickedRateNowEvent(String uuid) {
        super(uuid);
    }

    @Override
    public String getDescription() {
        return "Clicked: Rate now";
    }
}
