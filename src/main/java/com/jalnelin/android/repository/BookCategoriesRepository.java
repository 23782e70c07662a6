package com.jalnelin.android.repository;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.jalnelin.android.model.book.BookCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps each book category as Gson JSON in SharedPreferences, under the category's key, so saving
 * a category again replaces it.
 */
public class BookCategoriesRepository {

    private SharedPreferences sharedPreferences;

    BookCategoriesRepository(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    @Nullable
    public BookCategory load(String key) {
        String json = sharedPreferences.getString(key, null);
        return json == null ? null : new Gson().fromJson(json, BookCategory.class);
    }

    /**
     * Every stored category in ascending importance; an empty set, never null, when none is stored.
     */
    public Set<BookCategory> loadAll() {
        List<BookCategory> categories = new ArrayList<>();
        for (String key : sharedPreferences.getAll().keySet()) {
            BookCategory category = load(key);
            if (category != null) {
                categories.add(category);
            }
        }
        // A stable sort: unlike a TreeSet it keeps categories of equal importance.
        Collections.sort(categories);
        return new LinkedHashSet<>(categories);
    }

    public void save(BookCategory category) {
        sharedPreferences.edit().putString(category.getKey(), new Gson().toJson(category)).apply();
    }
}
