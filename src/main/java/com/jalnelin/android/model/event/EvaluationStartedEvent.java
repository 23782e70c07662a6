/*
 * Event marking the start of a habit evaluation; the habit id is stored as the item id.
 */
package com.jalnelin.android.model.event;

class EvaluationStartedEvent extends Event {

    private long habitId = -1;

    EvaluationStartedEvent(long habitId,String uuid) {
        super(uuid);
        this.habitId = habitId;
        setItemId(String.valueOf(habitId));
    }

    @Override
    public String getDescription() {
        return "Evaluation started";
    }
}
