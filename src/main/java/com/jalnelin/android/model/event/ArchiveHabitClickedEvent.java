/*
 * Event for a click on archiving a habit; the habit id becomes the event's item id.
 */
package com.jalnelin.android.model.event;

class ArchiveHabitClickedEvent extends Event {

    ArchiveHabitClickedEvent(long habitId,String uuid) {
        super(uuid);
        setItemId(String.valueOf(habitId));
    }

    @Override
    public String getDescription() {
        return "Clicked: Archive habit";
    }
}
