/*
 * Contract with one method that receives a Context when it is called.
 */
package com.jalnelin.android.activity.books_selection;

import android.content.Context;

public interface BookChapterPresenter {

    void onCreate(Context context);
}
