/*
 * Event for a purchase button click, with a fixed description and no item id.
 */
package com.jalnelin.android.model.event;

class PurchaseWasClickedEvent extends Event {

    PurchaseWasClickedEvent(String source) {
        super(source);
    }

    @Override
    public String getDescription() {
        return "Clicked: Purchase";
    }
}
