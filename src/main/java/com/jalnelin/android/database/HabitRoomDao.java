/*
 * Room DAO interface that declares no operations.
 */
package com.jalnelin.android.database;

import androidx.room.Dao;

@Dao
public interface HabitRoomDao {
}
