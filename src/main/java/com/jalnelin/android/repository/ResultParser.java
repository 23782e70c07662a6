/*
 * Contract for turning the rows of a database Cursor into a non-null set of model objects.
 */
package com.jalnelin.android.repository;

import android.database.Cursor;

import androidx.annotation.NonNull;

import java.util.Set;

public interface ResultParser<T> {

    @NonNull
    Set<T> parse(Cursor cursor);
}
