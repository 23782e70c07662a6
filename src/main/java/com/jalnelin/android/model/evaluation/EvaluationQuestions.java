/*
 * Wraps an EvaluationQuestionDao. Its one write, addNewEvaluationQuestion, replaces the stored
 * questions with a given set inside a single background Completable on the io scheduler and logs
 * any failure on the main thread.
 */
package com.jalnelin.android.model.evaluation;

import android.util.Log;

import androidx.annotation.NonNull;

import com.jalnelin.android.database.EvaluationQuestionDao;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.Set;

public class EvaluationQuestions {
    private final String EVALUATION_QUESTIONS = "EvaluationQuestions";
    private EvaluationQuestionDao evaluationQuestionDao;

    /**
     * Package-private; obtained through EvaluationFactory.getEvaluationQuestions.
     */
    EvaluationQuestions(EvaluationQuestionDao evaluationQuestionDao) {
        this.evaluationQuestionDao = evaluationQuestionDao;
    }

    /**
     * deleteAll and the inserts run in the same action, so the clear always comes before the
     * inserts, and insertion follows the Set's iteration order. If an insert throws, the table has
     * already been cleared and the later questions are not inserted. An empty set just clears the
     * table.
     */
    public void addNewEvaluationQuestion(@NonNull final Set<EvaluationQuestion> evaluationQuestions) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                evaluationQuestionDao.deleteAll();
                for (EvaluationQuestion e : evaluationQuestions) {
                    evaluationQuestionDao.insertAll(e);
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
                        Log.e(EVALUATION_QUESTIONS, "addNewEvaluationQuestion", e);
                    }
                });
    }

    public EvaluationQuestionDao getEvaluationQuestionDao() {
        return evaluationQuestionDao;
    }
}
