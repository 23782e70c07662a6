/*
 * Generic page-visit event whose description is "Visited: " followed by the page name.
 */
package com.jalnelin.android.model.event;

public class PageVisitedEvent extends Event {

    private String pageName;

    PageVisitedEvent(String pageName, String source) {
        super(source);
        this.pageName = pageName;
    }

    /**
     * This three-argument form also sets the item id; the two-argument form leaves it unset.
     */
    PageVisitedEvent(String pageName, String itemId, String source) {
        super(source);
        this.pageName = pageName;
        setItemId(itemId);
    }

    @Override
    public String getDescription() {
        return "Visited: " + pageName;
    }
}
