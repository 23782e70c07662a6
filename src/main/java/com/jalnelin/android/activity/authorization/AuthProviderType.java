/*
 * Values naming the sign-in method, passed to onSignIn and onSignUp, for example facebook.
 */
package com.jalnelin.android.activity.authorization;

enum AuthProviderType {
    email, facebook, anonymous
}
