/*
 * Event for a remove-habit click, storing the habit id as a decimal string item id.
 */
package com.jalnelin.android.model.event;

class RemoveHabitWasClicked extends Event {

    RemoveHabitWasClicked(long habitId, String source) {
        super(source);
        setItemId(String.valueOf(habitId));
    }

    @Override
    public String getDescription() {
        return "Clicked: Remove Habit";
    }
}
