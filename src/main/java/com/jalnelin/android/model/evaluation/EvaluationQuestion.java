/*
 * Room entity for one evaluation question. Its id is supplied by the caller rather than generated,
 * and weight is a boxed Float, so it may be null.
 */
package com.jalnelin.android.model.evaluation;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class EvaluationQuestion {
    @PrimaryKey
    public long id;
    public String title;
    public String descriptions;
    public String scale;
    public Float weight;
    public int requiredPoints;

    public EvaluationQuestion(long id, String title, String descriptions, String scale, Float weight, int requiredPoints) {
        this.id = id;
        this.title = title;
        this.descriptions = descriptions;
        this.scale = scale;
        this.weight = weight;
        this.requiredPoints = requiredPoints;
    }
}
