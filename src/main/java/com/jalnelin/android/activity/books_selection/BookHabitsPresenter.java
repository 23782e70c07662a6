/*
 * Single-callback contract for filling a habit list view once a context exists.
 */
package com.jalnelin.android.activity.books_selection;

import android.content.Context;

public interface BookHabitsPresenter {
    public void onCreate(Context context);
}
