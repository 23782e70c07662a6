/*
 * Event recording that the user agreed to the newsletter, with a fixed description.
 */
package com.jalnelin.android.model.event;

public class AcceptedReceivingEmailsEvent extends Event {

    AcceptedReceivingEmailsEvent(String uuid) {
        super(uuid);
    }

    @Override
    public String getDescription() {
        return "Agreed for newsletter";
    }
}
