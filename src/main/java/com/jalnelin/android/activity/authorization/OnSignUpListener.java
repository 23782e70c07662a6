/*
 * The host implements this callback, which a sign-up fragment calls with the provider and email
 * after an account is created.
 */
package com.jalnelin.android.activity.authorization;

interface OnSignUpListener {
    void onSignUp(AuthProviderType providerType, String userEmail);
}
