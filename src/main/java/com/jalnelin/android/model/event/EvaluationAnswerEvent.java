/*
 * Event recording one evaluation answer; the habit id is stored as the item id, and the question
 * id and answer go into the description.
 */
package com.jalnelin.android.model.event;

class EvaluationAnswerEvent extends Event {

    private long habitId = -1;
    private long questionId = -1;
    private int answer = -1;

    EvaluationAnswerEvent(long habitId, long questionId, int answer,String uuid) {
        super(uuid);
        this.habitId = habitId;
        this.questionId = questionId;
        this.answer = answer;
        setItemId(String.valueOf(habitId));
    }


    @Override
    public String getDescription() {
        // For example, questionId 7 and answer 3 give "Evaluation answer;questionId:7;answer:3".
        return "Evaluation answer;questionId:" + questionId + ";answer:" + answer;
    }
}
