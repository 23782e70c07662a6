/*
 * Static helpers for the pathway screens: a five-colour cycle of card tints chosen by position,
 * and an ordering of skills that lists each level of their parent tree after the level above it.
 */
package com.jalnelin.android.activity.paths;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.jalnelin.android.R;
import com.jalnelin.android.model.pathways.Skill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PathUtils {

    /**
     * Follows parentSkill links upward while the parent is in the list, then returns the
     * parentSkill of the topmost ancestor found. With A (id 1, parent 0) and B (id 2, parent 1),
     * starting from B gives 0.
     */
    private static long checkIsMainSkill(Skill skill, List<Skill> parents) {
        for (Skill parent : parents) {
            if (parent.id == skill.parentSkill) {
                return checkIsMainSkill(parent, parents);
            }
        }
        return skill.parentSkill;
    }

    public static int getColorFilter(Context context, int position) {
        int colorFilter;
        // Position 0 gives 1 and the second colour; position 4 gives 0 and the first. Colours
        // repeat every five cards. Java's % is negative for negative operands, so default covers
        // positions of -2 and below.
        switch ((position + 1) % 5) {
            case 0:
                colorFilter = R.color.firstPathwayColorFilter;
                break;
            case 1:
                colorFilter = R.color.secondPathwayColorFilter;
                break;
            case 2:
                colorFilter = R.color.thirdPathwayColorFilter;
                break;
            case 3:
                colorFilter = R.color.fourthPathwayColorFilter;
                break;
            case 4:
                colorFilter = R.color.fifthPathwayColorFilter;
                break;
            default:
                colorFilter = R.color.firstPathwayColorFilter;
                break;
        }
        return ContextCompat.getColor(context, colorFilter);
    }

    /**
     * Each pass collects the next level and sorts it by id. The first pass takes skills whose
     * parent is the root found from the first element; later passes take children of the previous
     * level. It stops when a pass finds nothing, so skills not reached from that root are left
     * out. An empty input returns an empty list. Example: ids 3 and 1 with parent 0, id 2 with
     * parent 3, gives [1, 3, 2].
     */
    public static List<Skill> listSkillSorting(List<Skill> skills) {
        List<Skill> sorted_skills = new ArrayList<>();
        List<Skill> parent_skills;
        List<Skill> child_skills = new ArrayList<>();
        List<Skill> skillsList = skills;

        long main_parent;
        main_parent = skillsList.size() > 0 ? checkIsMainSkill(skillsList.get(0), skillsList) : 0;

        while (true) {
            parent_skills = child_skills;
            child_skills = new ArrayList<>();
            for (Skill skill : skillsList) {
                if (!sorted_skills.isEmpty()) {
                    for (Skill sorted_skill : parent_skills) {
                        if (sorted_skill.id == skill.parentSkill) {
                            child_skills.add(skill);
                        }
                    }
                } else {
                    if (skill.parentSkill == main_parent) {
                        child_skills.add(skill);
                    }
                }
            }
            // skillsList is the caller's list itself, so placed skills are removed from the list
            // that was passed in.
            skillsList.removeAll(child_skills);

            Collections.sort(child_skills, new Comparator<Skill>() {
                @Override
                public int compare(Skill lhs, Skill rhs) {
                    // Long.compareTo orders ids without the overflow that subtracting two longs
                    // could cause.
                    Long one = lhs.id;
                    Long two = rhs.id;
                    return one.compareTo(two);
                }
            });

            sorted_skills.addAll(child_skills);
            if (child_skills.isEmpty()) {
                break;
            }
        }
        return sorted_skills;
    }
}
