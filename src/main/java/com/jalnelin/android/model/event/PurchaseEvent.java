/*
 * Purchase event whose item id carries the purchase detail and whose description defaults to
 * "Purchased".
 */
package com.jalnelin.android.model.event;

class PurchaseEvent extends Event {

    private String description = "Purchased";

    PurchaseEvent(String subgoalName, String source) {
        super(source);
        setItemId(subgoalName);
    }

    /**
     * Sets the item id through the two-argument constructor, then overrides the default
     * description.
     */
    PurchaseEvent(String description, String subgoalName, String source) {
        this(subgoalName, source);
        this.description = description;
    }

    @Override
    public String getDescription() {
        return this.description;
    }
}
