/*
 * Validates the password field when it loses focus. It holds the form fragment through a weak
 * reference, so the listener attached to the view does not keep the fragment alive; once the
 * fragment is collected, focus changes do nothing.
 */
package com.jalnelin.android.activity.authorization;

import android.view.View;

import java.lang.ref.WeakReference;

class OnPasswordFocusChangeListener implements View.OnFocusChangeListener {
    private WeakReference<AbstractAuthFormFragment> abstractAuthFormFragment;

    OnPasswordFocusChangeListener(AbstractAuthFormFragment abstractAuthFormFragment) {
        this.abstractAuthFormFragment = new WeakReference<>(abstractAuthFormFragment);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && abstractAuthFormFragment.get() != null) {
            abstractAuthFormFragment.get().validatePassword();
        }
    }
}
