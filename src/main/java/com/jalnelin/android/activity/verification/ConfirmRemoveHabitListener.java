/*
 * Connects the remove-habit confirmation dialog to VerificationActivity: a click calls the
 * activity's removeCurrentHabit, holding the activity only through a weak reference.
 */
package com.jalnelin.android.activity.verification;

import android.content.DialogInterface;

import java.lang.ref.WeakReference;

class ConfirmRemoveHabitListener implements  DialogInterface.OnClickListener {

    /**
     * Weak so the pending dialog listener does not keep the activity from being garbage-collected.
     */
    private WeakReference<VerificationActivity> verificationActivity;

    ConfirmRemoveHabitListener(VerificationActivity verificationActivity) {
        this.verificationActivity = new WeakReference<>(verificationActivity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // If the activity has already been collected, the click is ignored.
        if (verificationActivity.get() != null) {
            verificationActivity.get().removeCurrentHabit();
        }
    }
}
