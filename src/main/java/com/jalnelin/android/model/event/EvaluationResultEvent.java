/*
 * Event recording the final evaluation result for a habit, whose id becomes the item id.
 */
package com.jalnelin.android.model.event;

class EvaluationResultEvent extends Event {

    private long habitId = -1;
    private float result = -1;

    EvaluationResultEvent(long habitId, float result,String uuid) {
        super(uuid);
        this.habitId = habitId;
        this.result = result;
        setItemId(String.valueOf(habitId));
    }

    @Override
    public String getDescription() {
        // The fraction is shown as a truncated percentage, so 0.834 becomes 83.
        return "Evaluation results;result:" + (int) (result * 100);
    }
}
