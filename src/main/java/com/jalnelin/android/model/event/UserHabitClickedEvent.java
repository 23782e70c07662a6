/*
 * Event for an add-habit click, keyed by the habit id turned into a string item id.
 */
package com.jalnelin.android.model.event;

class UserHabitClickedEvent extends Event {

    UserHabitClickedEvent(long habitId, String source) {
        super(source);
        setItemId(String.valueOf(habitId));
    }

    @Override
    public String getDescription() {
        return "Clicked: Add Habit";
    }
}
