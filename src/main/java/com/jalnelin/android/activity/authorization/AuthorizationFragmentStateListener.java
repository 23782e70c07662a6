/*
 * Fragments call the host through this to request a screen, to report the screen that is shown,
 * and to go back.
 */
package com.jalnelin.android.activity.authorization;

interface AuthorizationFragmentStateListener {
    void switchState(AuthorizationFragmentState newState);

    void updateState(AuthorizationFragmentState state, String visibleFragmentTag);

    void popBackStack();
}
