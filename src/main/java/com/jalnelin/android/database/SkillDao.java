/*
 * Reads skills by pathway, by id or for a list of book ids, counts a book's skills, and inserts or
 * clears skill rows.
 */
package com.jalnelin.android.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.jalnelin.android.model.pathways.Skill;

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.List;

@Dao
public interface SkillDao {
    @Query("SELECT * FROM Skill WHERE pathway = :pathwayId")
    Maybe<List<Skill>> getSkillByPathway(long pathwayId);

    @Query("SELECT * FROM Skill WHERE id = :id")
    Maybe<Skill> getSkillById(long id);

    /**
     * Matches bookId against the pathway column; the Single emits 0 when the book has no skills.
     */
    @Query("SELECT count(*) FROM Skill WHERE pathway = :bookId")
    Single<Integer> getCountSkillsForBook(long bookId);

    @Query("SELECT * FROM Skill WHERE pathway IN (:bookIds)")
    Maybe<List<Skill>> getSkillForBooks(List<Long> bookIds);

    @Insert
    void insertAll(Skill skill);

    @Query("DELETE FROM Skill")
    void deleteAll();
}
