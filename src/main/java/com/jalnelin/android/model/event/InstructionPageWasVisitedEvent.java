/*
 * Event for an instruction page view whose number appears in the description, as in "Visited:
 * Introduction page 2".
 */
package com.jalnelin.android.model.event;

class InstructionPageWasVisitedEvent extends Event {

    private int number;

    InstructionPageWasVisitedEvent(int number, String source) {
        super(source);
        this.number = number;
    }

    @Override
    public String getDescription() {
        return "Visited: Introduction page " + number;
    }
}
