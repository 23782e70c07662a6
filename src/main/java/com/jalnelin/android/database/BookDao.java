/*
 * Reads books by id or by the isPath flag as RxJava Maybe results, inserts one book per call and
 * empties the whole table.
 */
package com.jalnelin.android.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import io.reactivex.Maybe;

import java.util.List;

@Dao
public interface BookDao {
    @Query("SELECT * FROM Book WHERE id = :id")
    Maybe<Book> getPathwayById(long id);

    @Query("SELECT * FROM Book WHERE isPath = :isPath")
    Maybe<List<Book>> getAllMainPathways(boolean isPath);

    @Insert
    void insertAll(Book book);

    @Query("DELETE FROM Book")
    void deleteAll();
}
