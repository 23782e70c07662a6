package com.jalnelin.android.model.pathways;

import android.util.Log;

import androidx.annotation.NonNull;

import com.jalnelin.android.database.BookDao;
import com.jalnelin.android.database.Book;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class Pathways {
    private final String PATHWAYS = "Pathways";
    private BookDao bookDao;

    Pathways(BookDao bookDao) {
        this.bookDao = bookDao;
    }

    /**
     * Replaces all rows: deleteAll, then one insert per element, in one background action.
     */
    public void changeCurrentBooks(@NonNull final List<Book> list) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                bookDao.deleteAll();
                for (Book e : list) {
                    bookDao.insertAll(e);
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
                        Log.e(PATHWAYS, "changeCurrentBooks", e);
                    }
                });
    }

    public BookDao getBookDao() {
        return bookDao;
    }
}
