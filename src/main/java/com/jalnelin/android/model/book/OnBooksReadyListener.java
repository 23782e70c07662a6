/*
 * Callback that receives a set of books once they are available.
 */
package com.jalnelin.android.model.book;

import java.util.Set;

public interface OnBooksReadyListener {
    void onReady(Set<Book> books);
}
