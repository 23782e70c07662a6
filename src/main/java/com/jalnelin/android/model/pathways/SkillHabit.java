package com.jalnelin.android.model.pathways;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Links a habit to a skill. id is left at 0, so Room generates it on insert.
 */
@Entity
public class SkillHabit {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public long skillId;
    public long habitId;

    public SkillHabit(long skillId, long habitId) {
        this.skillId = skillId;
        this.habitId = habitId;
    }
}
