package com.jalnelin.android.model.pathways;

import android.util.Log;

import androidx.annotation.NonNull;

import com.jalnelin.android.database.SkillDao;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class Skills {
    private final String SKILLS = "Skills";
    private SkillDao skillDao;

    Skills(SkillDao skillDao) {
        this.skillDao = skillDao;
    }

    /**
     * Replaces all rows: deleteAll, then one insert per element, in one background action.
     */
    public void changeSkills(@NonNull final List<Skill> list) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                skillDao.deleteAll();
                for (Skill e : list) {
                    skillDao.insertAll(e);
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
                        Log.e(SKILLS, "changeSkills", e);
                    }
                });
    }

    public SkillDao getSkillDao() {
        return skillDao;
    }
}
