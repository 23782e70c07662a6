/*
 * Stored event for a habit evaluation; the habit id becomes the item id, and the answer ends the
 * description.
 */
package com.jalnelin.android.model.event;

class HabitEvaluated extends Event {

    private final String evaluated;

    HabitEvaluated(long habitId, String evaluated, String source) {
        super(source);
        this.evaluated = evaluated;
        setItemId(String.valueOf(habitId));
    }

    @Override
    public String getDescription() {
        return "Evaluated habit: " + evaluated;
    }
}
