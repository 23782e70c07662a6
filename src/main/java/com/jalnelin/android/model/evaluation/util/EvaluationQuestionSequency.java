/*
 * Room entity holding one row per question in a user habit's evaluation, with the question's
 * position in the sequence.
 */
package com.jalnelin.android.model.evaluation.util;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class EvaluationQuestionSequency {

    /**
     * Room assigns the id on insert because autoGenerate is set.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;
    public long userHabitId;
    public long questionId;

    public int order;

    public EvaluationQuestionSequency(long userHabitId, long questionId, int order) {
        this.userHabitId = userHabitId;
        this.questionId = questionId;
        this.order = order;
    }
}
