/*
 * Event whose description is just the message it was built with; EventFactory uses it as a
 * fallback when a stored event cannot be restored.
 */
package com.jalnelin.android.model.event;

class EmptyEvent extends Event {

    private String message;

    public EmptyEvent(String message,String uuid) {
        super(uuid);
        this.message = message;
    }

    @Override
    public String getDescription() {
        return message;
    }

}
