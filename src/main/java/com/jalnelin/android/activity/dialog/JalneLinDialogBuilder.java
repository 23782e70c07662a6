/*
 * Fluent helper for the app's custom dialogs. It builds an AppCompatDialog from a layout, with no
 * title, a transparent window background and outside taps disabled. Chained calls attach dismiss
 * behaviour to views in the inflated layout, and each call changes the one dialog and returns this
 * builder. build() returns that same dialog unshown, so the caller must call show().
 */
package com.jalnelin.android.activity.dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;

import com.jalnelin.android.R;

class JalneLinDialogBuilder {

    private final AppCompatDialog dialog;
    private final View dialogView;

    @SuppressLint("InflateParams")
    JalneLinDialogBuilder(AppCompatActivity activity, int viewId) {
        dialog = new AppCompatDialog(activity, R.style.AlertDialogStyle);
        // The window feature must be requested before setContentView, so this order is required.
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated without a parent, so the layout root's own layout params are not applied. The
        // lint annotation silences the warning about this.
        dialogView = activity.getLayoutInflater().inflate(viewId, null);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);

        Window dialogWindow = dialog.getWindow();
        // getWindow() can return null, so the background is only set when a window exists.
        if (dialogWindow != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    AppCompatDialog build() {
        return dialog;
    }

    JalneLinDialogBuilder dismissOnViewClick(int viewId) {
        // viewId must exist in the inflated layout, or findViewById returns null and
        // setOnClickListener throws.
        dialogView.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        return this;
    }

    JalneLinDialogBuilder onDismissListener(DialogInterface.OnDismissListener dismissListener) {
        // A dialog keeps a single dismiss listener, so a later call replaces an earlier one.
        dialog.setOnDismissListener(dismissListener);
        return this;
    }

    /**
     * Dismiss is requested before the caller's listener runs, and the listener gets the clicked
     * view.
     */
    JalneLinDialogBuilder onViewClickActionWithDismiss(final int viewId, final View.OnClickListener onClickListener) {
        dialogView.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                onClickListener.onClick(view);
            }
        });
        return this;
    }
}
