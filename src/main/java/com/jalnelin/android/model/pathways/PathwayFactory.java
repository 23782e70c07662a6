package com.jalnelin.android.model.pathways;

import com.jalnelin.android.database.BookDao;
import com.jalnelin.android.database.SkillDao;
import com.jalnelin.android.database.SkillHabitDao;

public class PathwayFactory {
    public static Pathways getBooks(BookDao bookDao) {
        return new Pathways(bookDao);
    }

    public static Skills getSkills(SkillDao skillDao) {
        return new Skills(skillDao);
    }

    public static SkillHabits getSkillHabits(SkillHabitDao skillHabitDao) {
        return new SkillHabits(skillHabitDao);
    }
}
