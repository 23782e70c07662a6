/*
 * Event whose description is whatever text the caller passes, with a separate item id; the only
 * constructor replaces the empty initial value.
 */
package com.jalnelin.android.model.event;

class PathwaysEvent extends Event {

    private String description = "";

    PathwaysEvent(String itemId, String description, String source) {
        super(source);
        this.description = description;
        setItemId(itemId);
    }

    @Override
    public String getDescription() {
        return this.description;
    }
}
