/*
 * Click listener that dismisses the given dialog, then forwards the same click and view to the
 * wrapped listener.
 */
package com.jalnelin.android.activity.dialog;

import android.app.Dialog;
import android.view.View;

class CloseDialogAndFireListener implements View.OnClickListener {

    private View.OnClickListener listener;
    private Dialog dialog;

    CloseDialogAndFireListener(View.OnClickListener listener, Dialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        listener.onClick(view);
    }
}
