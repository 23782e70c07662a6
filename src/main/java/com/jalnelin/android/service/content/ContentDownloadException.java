/*
 * Unchecked exception for a failed download or an empty response.
 */
package com.jalnelin.android.service.content;

class ContentDownloadException extends RuntimeException {

    ContentDownloadException(String message) {
        super(message);
    }

}
