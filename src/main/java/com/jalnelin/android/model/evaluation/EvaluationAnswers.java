/*
 * Wraps an EvaluationAnswerDao so that each write runs as an RxJava Completable on the io
 * scheduler, with its outcome delivered on the Android main thread. Every method subscribes at
 * once and returns void, so callers get no completion signal, and failures only reach Log.e.
 * changeNew chains two jobs: a delete by the collected question ids, then insertAll once that
 * delete has completed. getEvaluationAnswerDao exposes the same DAO for direct use.
 */
package com.jalnelin.android.model.evaluation;

import android.util.Log;

import androidx.annotation.NonNull;

import com.jalnelin.android.database.EvaluationAnswerDao;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class EvaluationAnswers {
    /**
     * Log tag shared by every onError handler in this class.
     */
    private final String EVALUATION_ANSWERS = "EvaluationAnswers";
    private EvaluationAnswerDao evaluationAnswerDao;

    /**
     * Package-private, so code outside this package gets instances through
     * EvaluationFactory.getEvaluationAnswers.
     */
    EvaluationAnswers(EvaluationAnswerDao evaluationAnswerDao) {
        this.evaluationAnswerDao = evaluationAnswerDao;
    }

    /**
     * Inserts a single answer in the background. The Disposable passed to onSubscribe is not kept,
     * so the write cannot be cancelled once it has started.
     */
    public void addNewEvaluationAnswer(@NonNull final EvaluationAnswer evaluationAnswer) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                evaluationAnswerDao.insertAll(evaluationAnswer);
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
                        Log.e(EVALUATION_ANSWERS, "addNewEvaluationAnswer", e);
                    }
                });
    }

    /**
     * Replacement runs in two steps. First the questionId of every given answer is collected and
     * passed to deleteById. Only after that job completes does insertAll start a second background
     * job, and if the delete fails the error is logged and nothing is inserted. For answers with
     * questionIds 3, 3 and 7, deleteById receives [3, 3, 7].
     */
    public void changeNew(@NonNull final List<EvaluationAnswer> evaluationAnswers) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                List<Long> ids = new ArrayList<>();
                for (EvaluationAnswer e : evaluationAnswers) {
                    ids.add(e.questionId);
                }
                evaluationAnswerDao.deleteById(ids);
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
                       // Runs on the main thread because of observeOn; insertAll moves the inserts
                       // back onto the io scheduler.
                       insertAll(evaluationAnswers);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(EVALUATION_ANSWERS, "changeNew", e);
                    }
                });
    }

    /**
     * Hands the whole clear to the DAO's deleteAll in the background; errors are only logged.
     */
    public void deleteAll() {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                evaluationAnswerDao.deleteAll();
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
                        Log.e(EVALUATION_ANSWERS, "deleteAll", e);
                    }
                });
    }

    public EvaluationAnswerDao getEvaluationAnswerDao() {
        return evaluationAnswerDao;
    }

    /**
     * Inserts the answers one at a time, in list order, within one background job. If an insert
     * throws, the later items are skipped and the error is logged, and earlier inserts are not
     * undone by this code.
     */
    public void insertAll(@NonNull final List<EvaluationAnswer> evaluationAnswers) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                for (EvaluationAnswer e : evaluationAnswers) {
                    evaluationAnswerDao.insertAll(e);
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
                        Log.e(EVALUATION_ANSWERS, "insertAll", e);
                    }
                });
    }
}
