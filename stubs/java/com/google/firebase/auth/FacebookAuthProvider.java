package com.google.firebase.auth;

/**
 * Stands in for Firebase Auth's Facebook provider: wraps a Facebook access token as a credential.
 */
public class FacebookAuthProvider {

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken);
    }
}
