/*
 * Shows an authorization screen chosen by tag: it creates a fresh fragment for that tag and
 * replaces the container's content inside an animated transaction. Each screen is added to the
 * back stack under its own tag. Unknown tags are logged as errors, and null is returned instead of
 * a fragment.
 */
package com.jalnelin.android.activity.authorization;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalnelin.android.R;
import com.jalnelin.android.model.event.EventLogger;

import java.util.Locale;

class AuthFragmentManager {

    /**
     * Matches against each class's TAG constant and builds a new instance on every call, so no
     * fragment is reused.
     */
    private Fragment createFragmentByTag(String tag) {
        if (FinishingFragment.TAG.equals(tag)) {
            return new FinishingFragment();
        } else if (WelcomePageFragment.TAG.equals(tag)) {
            return new WelcomePageFragment();
        } else if (SignUpFragment.TAG.equals(tag)) {
            return new SignUpFragment();
        } else if (SignUpWithEmailFragment.TAG.equals(tag)) {
            return new SignUpWithEmailFragment();
        } else if (LoginFragment.TAG.equals(tag)) {
            return new LoginFragment();
        } else if (LoginWithEmailFragment.TAG.equals(tag)) {
            return new LoginWithEmailFragment();
        } else if (ResetPasswordFragment.TAG.equals(tag)) {
            return new ResetPasswordFragment();
        } else if (WelcomeLoginFragment.TAG.equals(tag)) {
            return new WelcomeLoginFragment();
        } else {
            EventLogger.logError(new RuntimeException(String.format(
                    Locale.getDefault(),
                    "AuthorizationActivity::createFragmentByTag not found fragment by tag. It should never happens. Something is wrong. Tag = %s",
                    tag)));
            return null;
        }
    }

    void showFragment(FragmentManager fragmentManager, int containerId, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The four animations are enter, exit, pop-enter and pop-exit, so going back plays the
        // slide in the opposite direction.
        transaction.setCustomAnimations(R.anim.fade_slide_in_from_right,
                R.anim.fade_slide_out_to_left,
                R.anim.fade_slide_in_from_left,
                R.anim.fade_slide_out_to_right);
        // The back-stack entry is named with the tag, which lets the stack be popped by that name.
        transaction.addToBackStack(tag);
        transaction.replace(containerId, createFragmentByTag(tag), tag);
        // Commits even after the activity has saved its state; the change may then be lost if that
        // state is restored.
        transaction.commitAllowingStateLoss();
    }
}
