/*
 * Room table holding only a caller-assigned long id.
 */
package com.jalnelin.android.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class HabitRoom {
    @PrimaryKey
    public long id;
}
