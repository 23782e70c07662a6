/*
 * Wraps the skill-habit DAO. The replace-all write runs through PathwayFactory.inBackground, and
 * reads go through the exposed DAO.
 */
package com.jalnelin.android.model.pathways;

import androidx.annotation.NonNull;

import com.jalnelin.android.database.SkillHabitDao;

import java.util.List;

public class SkillHabits {
    private SkillHabitDao skillHabitDao;

    SkillHabits(SkillHabitDao skillHabitDao) {
        this.skillHabitDao = skillHabitDao;
    }

    /**
     * Replaces all rows: deleteAll, then one insert per element, in one background action.
     */
    public void changeSkillHabits(@NonNull final List<SkillHabit> list) {
        // An insert that throws ends the loop, so the later elements are not inserted; the error
        // is only logged. Each SkillHabit is built with id 0, so Room assigns new ids.
        PathwayFactory.inBackground("SkillHabits.changeSkillHabits", () -> {
            skillHabitDao.deleteAll();
            for (SkillHabit e : list) {
                skillHabitDao.insertAll(e);
            }
        });
    }

    public SkillHabitDao getSkillHabitDao() {
        return skillHabitDao;
    }
}
