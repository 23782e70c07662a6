package com.google.firebase.auth;

/**
 * Stands in for Firebase Auth's credential: a provider id and its access token.
 */
public class AuthCredential {

    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}
