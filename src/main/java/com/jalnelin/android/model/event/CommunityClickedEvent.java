/*
 * Event for a click on the community entry, with a fixed description.
 */
package com.jalnelin.android.model.event;

class CommunityClickedEvent extends Event {

    CommunityClickedEvent(String uuid) {
        super(uuid);
    }

    @Override
    public String getDescription() {
        return "Clicked: Community";
    }
}
