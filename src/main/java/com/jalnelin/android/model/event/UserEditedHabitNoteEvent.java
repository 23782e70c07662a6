/*
 * Event for a habit note edit; the habit id is kept as the item id in string form.
 */
package com.jalnelin.android.model.event;

public class UserEditedHabitNoteEvent extends Event {

    UserEditedHabitNoteEvent(long habitId, String source) {
        super(source);
        setItemId(String.valueOf(habitId));
    }

    @Override
    public String getDescription() {
        return "Edited: Habit note";
    }
}
