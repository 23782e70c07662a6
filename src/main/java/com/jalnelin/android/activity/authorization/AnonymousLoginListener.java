package com.jalnelin.android.activity.authorization;

/**
 * Interface with one no-argument callback, onAnonymousLogin, for implementers.
 */
interface AnonymousLoginListener {
    void onAnonymousLogin();
}
