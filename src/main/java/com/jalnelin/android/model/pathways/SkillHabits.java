package com.jalnelin.android.model.pathways;

import android.util.Log;

import androidx.annotation.NonNull;

import com.jalnelin.android.database.SkillHabitDao;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class SkillHabits {
    private final String SKILL_HABITS = "SkillHabits";
    private SkillHabitDao skillHabitDao;

    SkillHabits(SkillHabitDao skillHabitDao) {
        this.skillHabitDao = skillHabitDao;
    }

    /**
     * Replaces all rows: deleteAll, then one insert per element, in one background action.
     */
    public void changeSkillHabits(@NonNull final List<SkillHabit> list) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                skillHabitDao.deleteAll();
                for (SkillHabit e : list) {
                    skillHabitDao.insertAll(e);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(SKILL_HABITS, "changeSkillHabits", e);
                    }
                });
    }

    public SkillHabitDao getSkillDao() {
        return skillHabitDao;
    }
}
