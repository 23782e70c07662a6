/*
 * Builds the wrappers around the book, skill and skill-habit DAOs and gives them one shared helper
 * that runs each table change off the main thread. The wrappers' constructors are package-private,
 * so code outside this package gets them only through these static methods.
 */
package com.jalnelin.android.model.pathways;

import android.util.Log;

import com.jalnelin.android.database.BookDao;
import com.jalnelin.android.database.SkillDao;
import com.jalnelin.android.database.SkillHabitDao;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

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

    /**
     * Runs a change of the pathway tables on the io scheduler; a failure is only logged.
     */
    static void inBackground(final String what, Action change) {
        // The action runs on an io thread; the empty success callback and the logging error
        // callback run on the Android main thread. The caller gets no result and cannot tell a
        // failed change from a finished one.
        Completable.fromAction(change)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> { }, e -> Log.e("PathwayFactory", what, e));
    }
}
