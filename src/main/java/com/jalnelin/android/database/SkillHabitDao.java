package com.jalnelin.android.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import com.jalnelin.android.model.pathways.SkillHabit;

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.List;

/**
 * Stars per habit come from its newest EvaluationResult: below 0.5 none, below 0.75 one, below 1.0
 * two, else three.
 */
@Dao
public interface SkillHabitDao {
    @Query("SELECT * FROM SkillHabit")
    List<SkillHabit> getAll();

    @Query("SELECT * FROM SkillHabit where skillId = :skillId")
    Maybe<List<SkillHabit>> getSkillHabitsBySkill(long skillId);

    @Query("SELECT count(*) FROM SkillHabit where skillId = :skillId")
    Single<Integer> habitForSkill(long skillId);

    @Query("SELECT sum(CASE when progress < 0.5 Then 0 when progress < 0.75 then 1 when  progress < 1.0 then 2 Else 3 End) FROM EvaluationResult where id in (select max(id) from EvaluationResult where userHabit in (select habitId from SkillHabit where skillId = :skillId) group by userHabit)")
    Maybe<Integer> getCurrentStar(long skillId);

    // Sums the stars of the habits of parentSkillId and of every skill above it.
    @Query(" with recursive  child_record(ids) as (  values(:parentSkillId)  union all  select parentSkill FROM Skill, child_record where id = child_record.ids ) SELECT sum(CASE when progress < 0.5 Then 0 when progress < 0.75 then 1 when  progress < 1.0 then 2 Else 3 End) FROM EvaluationResult where id in (select max(id) from EvaluationResult where userHabit in (select habitId from SkillHabit where skillId in child_record) group by userHabit)")
    Maybe<Integer> getCurrentStarStateForParent(long parentSkillId);

    // Most stars of the habits along the parent chain, times the skill's startToUnlock.
    @Query(" with recursive  child_record(ids) as (  values(:parentSkillId)  union all  select parentSkill FROM Skill, child_record where id = child_record.ids )  select sum(3) * (SELECT SKILL.startToUnlock from Skill as SKILL where SKILL.id = :skillId) from SkillHabit where skillId in child_record ")
    Maybe<Float> numberOFHabitsForParentSkill(long parentSkillId, long skillId);

    @Insert
    void insertAll(SkillHabit skillHabits);

    @Delete
    void delete(SkillHabit habit);

    @Query("DELETE FROM SkillHabit")
    void deleteAll();
}
