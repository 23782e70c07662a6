package com.jalnelin.android.repository;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.jalnelin.android.model.book.BookChapters;

/**
 * Keeps each book's chapters as Gson JSON in SharedPreferences, under the book id.
 */
public class BookChaptersRepository {

    private SharedPreferences sharedPreferences;

    BookChaptersRepository(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    /**
     * Returns null when the book has no stored chapters.
     */
    @Nullable
    public BookChapters load(long bookId) {
        String json = sharedPreferences.getString(String.valueOf(bookId), null);
        return json == null ? null : new Gson().fromJson(json, BookChapters.class);
    }

    public void save(BookChapters bookChapters) {
        sharedPreferences.edit().putString(String.valueOf(bookChapters.getBookId()), new Gson().toJson(bookChapters)).apply();
    }
}
