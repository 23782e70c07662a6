package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Stands in for the YouTube player's initialization result.
 */
public enum YouTubeInitializationResult {
    SUCCESS, SERVICE_MISSING;

    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode, DialogInterface.OnCancelListener cancelListener) {
        // Shows only the constant's name, unlike the library's dialog.
        return new AlertDialog.Builder(activity).setMessage(name()).setOnCancelListener(cancelListener).create();
    }
}
