/*
 * Turns a Book into the ContentValues of a book-table row. updateContentValues maps every stored
 * column except _id, and createContentValues puts _id on top of that for inserts.
 */
package com.jalnelin.android.repository;

import android.content.ContentValues;

import com.jalnelin.android.model.book.Book;

class BookRepositoryParser {

    /**
     * Insert values are the update values plus _id.
     */
    ContentValues createContentValues(Book book) {
        ContentValues contentValues = updateContentValues(book);
        contentValues.put("_id", book.getId());
        return contentValues;
    }

    /**
     * Holds no _id, so an update built from it leaves the row's key as it is.
     */
    ContentValues updateContentValues(Book book) {
        ContentValues values = new ContentValues();
        values.put("title", book.getTitle());
        values.put("author", book.getAuthor());
        values.put("category", book.getCategory());
        values.put("banner", book.getBanner());
        values.put("full_cover", book.getFullCover());
        // The boolean is stored as an integer flag: 1 for active, 0 otherwise.
        values.put("is_active", book.isActive() ? 1 : 0);
        values.put("introduction", book.getIntroduction());
        values.put("amazon_url", book.getAmazonUrl());
        values.put("importance", book.getImportance());
        values.put("top_cover", book.getTopCover());
        values.put("users_practising", book.getUsersPractising());
        values.put("rating", book.getRating());
        return values;
    }
}
