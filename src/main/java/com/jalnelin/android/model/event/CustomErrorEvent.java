/*
 * Event carrying an error message, described as "Error: " followed by that message.
 */
package com.jalnelin.android.model.event;

public class CustomErrorEvent extends Event {

    private String message;

    CustomErrorEvent(String message,String uuid) {
        super(uuid);
        this.message = message;
    }

    @Override
    public String getDescription() {
        return "Error: " + message;
    }
}
