/*
 * Wraps an EvaluationQuestionSequencyDao and runs its writes as RxJava Completables on the io
 * scheduler, observed on the Android main thread. The public changeNewEvaluationQuestionSequency
 * clears the whole table first. Once that job completes, it calls the private
 * insertEvaluationSequences to add the new list in a second background job. Callers get no
 * completion signal, and failures in either step are only logged.
 */
package com.jalnelin.android.model.evaluation;

import android.util.Log;

import androidx.annotation.NonNull;

import com.jalnelin.android.database.EvaluationQuestionSequencyDao;
import com.jalnelin.android.model.evaluation.util.EvaluationQuestionSequency;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class EvaluationQuestionSequences {
    /**
     * Log tag used by both onError handlers.
     */
    private final String EVALUATION_QUESTION_SEQUENCES = "EvaluationQuestionSequences";
    private EvaluationQuestionSequencyDao evaluationQuestionSequencyDao;

    /**
     * Package-private; instances come from EvaluationFactory.getEvaluationQuestionSequency.
     */
    EvaluationQuestionSequences(EvaluationQuestionSequencyDao evaluationQuestionSequencyDao) {
        this.evaluationQuestionSequencyDao = evaluationQuestionSequencyDao;
    }

    /**
     * Only called from the onComplete of the clearing job, so it never runs before the table has
     * been emptied. Items are inserted one by one in list order, and an exception stops the
     * remaining inserts.
     */
    private void insertEvaluationSequences(@NonNull final List<EvaluationQuestionSequency> evaluationQuestionSequences) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                for (EvaluationQuestionSequency e : evaluationQuestionSequences) {
                    evaluationQuestionSequencyDao.insertAll(e);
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
                        Log.e(EVALUATION_QUESTION_SEQUENCES, "insertEvaluationSequences", e);
                    }
                });
    }

    /**
     * Replaces every stored sequence, not just those matching the users or questions in the list.
     * deleteAll runs first, and if it fails the new list is never inserted. Passing an empty list
     * leaves the table empty.
     */
    public void changeNewEvaluationQuestionSequency(@NonNull final List<EvaluationQuestionSequency> evaluationQuestionSequences) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                evaluationQuestionSequencyDao.deleteAll();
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
                        insertEvaluationSequences(evaluationQuestionSequences);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(EVALUATION_QUESTION_SEQUENCES, "changeNewEvaluationQuestionSequency", e);
                    }
                });
    }

    public EvaluationQuestionSequencyDao getEvaluationQuestionSequencyDao() {
        return evaluationQuestionSequencyDao;
    }
}
