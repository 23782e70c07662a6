/*
 * Category selection event; the category id is stored as the item id, and the description stays
 * fixed.
 */
package com.jalnelin.android.model.event;

public class UserSelectedCategoryEvent extends Event {


    UserSelectedCategoryEvent(String subgoalId, String source) {
        super(source);
        setItemId(subgoalId);
    }

    @Override
    public String getDescription() {
        return "Selected: category";
    }
}
