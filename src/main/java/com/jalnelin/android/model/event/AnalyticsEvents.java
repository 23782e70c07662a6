/*
 * Holds event name constants for use within this package; the private constructor prevents
 * instances.
 */
package com.jalnelin.android.model.event;

final class AnalyticsEvents {

    static final String CONTENT_DOWNLOAD = "content_download";
    static final String CONTENT_DOWNLOAD_FAILURE = "content_download_failure";
    static final String BOOK_VISITED = "book_visited";
    static final String USER_SIGN_UP = "user_sign_up";

    private AnalyticsEvents() {
    }
}
