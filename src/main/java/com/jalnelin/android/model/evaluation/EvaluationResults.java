/*
 * Wraps an EvaluationResultDao so that each write runs as an RxJava Completable on the io
 * scheduler, with results observed on the Android main thread and errors only logged. Adding a
 * single result also starts FirebaseService once the insert has completed. changeNew chains a
 * delete by the results' userHabit values with a later insertAll. deleteOtherTodayEvaluationResult
 * hands a date and a user habit to the DAO query of the same name. Nothing is returned, so callers
 * cannot wait on or cancel these writes.
 */
package com.jalnelin.android.model.evaluation;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.FacebookSdk;
import com.jalnelin.android.database.EvaluationResultDao;
import com.jalnelin.android.service.firebase.FirebaseService;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class EvaluationResults {
    /**
     * Log tag for every onError handler below.
     */
    private final String EVALUATION_RESULTS = "EvaluationResults";
    private EvaluationResultDao evaluationResultDao;

    /**
     * Package-private; instances come from EvaluationFactory.getEvaluationResults.
     */
    EvaluationResults(EvaluationResultDao evaluationResultDao) {
        this.evaluationResultDao = evaluationResultDao;
    }

    /**
     * The service start sits in onComplete, so it happens on the main thread and only after a
     * successful insert. A failed insert is logged and no service is started.
     */
    public void addNewEvaluationResult(@NonNull final EvaluationResult evaluationResult) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                evaluationResultDao.insertAll(evaluationResult);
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
                        // The context comes from FacebookSdk rather than from a parameter, so that
                        // SDK must already hold an application context when this runs.
                        FacebookSdk.getApplicationContext().startService(new Intent(FacebookSdk.getApplicationContext(), FirebaseService.class));
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(EVALUATION_RESULTS, "addNewEvaluationResult", e);
                    }
                });
    }

    /**
     * Here the ids collected for deleteById are each result's userHabit value, not its own id: for
     * results with userHabit 5, 5 and 9 the list is [5, 5, 9]. insertAll runs only after that
     * delete completes, as a second background job, and a failed delete means nothing is inserted.
     */
    public void changeNew(@NonNull final List<EvaluationResult> evaluationResults) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                List<Long> ids = new ArrayList<>();
                for (EvaluationResult e : evaluationResults) {
                    ids.add(e.userHabit);
                }
                evaluationResultDao.deleteById(ids);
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
                       // Called on the main thread; insertAll schedules its own work back onto io.
                       insertAll(evaluationResults);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(EVALUATION_RESULTS, "changeNew", e);
                    }
                });
    }

    /**
     * Clears every stored result in the background; no follow-up work runs on completion.
     */
    public void deleteAll() {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                evaluationResultDao.deleteAll();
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
                        Log.e(EVALUATION_RESULTS, "deleteAll", e);
                    }
                });
    }

    /**
     * The date and userHabitId go unchanged to the DAO method of the same name, and that query
     * decides which rows are removed.
     */
    public void deleteOtherTodayEvaluationResult(@NonNull final Date date,
                                                 final long userHabitId) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                evaluationResultDao.deleteOtherTodayEvaluationResult(date, userHabitId);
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
                        Log.e(EVALUATION_RESULTS, "deleteOtherTodayEvaluationResult", e);
                    }
                });
    }

    public EvaluationResultDao getEvaluationResultDao() {
        return evaluationResultDao;
    }

    /**
     * Inserts results one at a time, in list order, within a single background job. An exception
     * stops the remaining inserts, and earlier inserts are not reverted here. Unlike
     * addNewEvaluationResult, this does not start FirebaseService.
     */
    public void insertAll(@NonNull final List<EvaluationResult> evaluationResults) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                for (EvaluationResult e : evaluationResults) {
                    evaluationResultDao.insertAll(e);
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
                        Log.e(EVALUATION_RESULTS , "insertAll", e);
                    }
                });
    }
}
