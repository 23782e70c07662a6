/*
 * The host implements this callback, which a login fragment calls with the provider and email
 * after authentication succeeds.
 */
package com.jalnelin.android.activity.authorization;

interface OnSignInListener {
    void onSignIn(AuthProviderType providerType, String userEmail);
}
