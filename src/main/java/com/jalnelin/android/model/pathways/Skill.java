package com.jalnelin.android.model.pathways;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A skill of a pathway (book). It unlocks once the habits along its parent chain have earned
 * startToUnlock of their stars.
 */
@Entity
public class Skill {
    @PrimaryKey
    public long id;
    public String name;
    public String description;
    public float startToUnlock;
    public long parentSkill;
    public long pathway;

    public Skill(long id, String name, String description, float startToUnlock, long parentSkill, long pathway) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.startToUnlock = startToUnlock;
        this.parentSkill = parentSkill;
        this.pathway = pathway;
    }
}
