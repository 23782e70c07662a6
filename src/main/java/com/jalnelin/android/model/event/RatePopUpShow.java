/*
 * Event for the rating popup being shown, with a fixed description and no item id.
 */
package com.jalnelin.android.model.event;

class RatePopUpShow extends Event {

    RatePopUpShow(String source) {
        super(source);
    }

    @Override
    public String getDescription() {
        return "Popup: Rate HC";
    }
}
