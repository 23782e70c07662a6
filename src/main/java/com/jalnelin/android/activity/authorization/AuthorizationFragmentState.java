/*
 * Lists the screens of the authorization flow; switchState selects one and fragments report theirs
 * through updateState.
 */
package com.jalnelin.android.activity.authorization;

enum AuthorizationFragmentState {
    FINISHING,
    WELCOME_PAGE,
    SIGN_IN,
    LOGIN,
    LOGIN_WITH_EMAIL,
    RESET_PASSWORD,
    SIGN_IN_WITH_EMAIL,
    WELCOME_LOGIN_PAGE
}
