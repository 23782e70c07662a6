package com.jalnelin.android.service.firebase;

/**
 * Callback listener interface
 */
public interface CompletionListener {
    /**
     * Called once the awaited operation has finished.
     */
    void onCompletion();
}
