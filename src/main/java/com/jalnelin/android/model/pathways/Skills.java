/*
 * Wraps the skill DAO. The replace-all write runs through PathwayFactory.inBackground, and reads
 * go through the exposed DAO.
 */
package com.jalnelin.android.model.pathways;

import androidx.annotation.NonNull;

import com.jalnelin.android.database.SkillDao;

import java.util.List;

public class Skills {
    private SkillDao skillDao;

    Skills(SkillDao skillDao) {
        this.skillDao = skillDao;
    }

    /**
     * Replaces all rows: deleteAll, then one insert per element, in one background action.
     */
    public void changeSkills(@NonNull final List<Skill> list) {
        // The delete runs first, then the elements are inserted in list order, all on one io
        // thread after the call has returned.
        PathwayFactory.inBackground("Skills.changeSkills", () -> {
            skillDao.deleteAll();
            for (Skill e : list) {
                skillDao.insertAll(e);
            }
        });
    }

    public SkillDao getSkillDao() {
        return skillDao;
    }
}
