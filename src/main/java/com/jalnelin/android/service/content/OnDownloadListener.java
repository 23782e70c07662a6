/*
 * Callback receiving whether a content download and store succeeded.
 */
package com.jalnelin.android.service.content;

public interface OnDownloadListener {
    void onCompletion(boolean isSuccess);
}
