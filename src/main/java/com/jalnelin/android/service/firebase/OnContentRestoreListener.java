/*
 * Callbacks reporting a content restore as cancelled, impossible, successful or offline.
 */
package com.jalnelin.android.service.firebase;

public interface OnContentRestoreListener {

    void contentRestoreCancelled();

    void contentRestoreNotPossible();

    void contentRestoreSuccess();

    void noInternet();
}
