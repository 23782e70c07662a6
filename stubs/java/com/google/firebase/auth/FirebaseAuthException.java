package com.google.firebase.auth;

/**
 * Stands in for Firebase Auth's failure (taken email, wrong password, unknown user).
 */
public class FirebaseAuthException extends Exception {

    FirebaseAuthException(String message) {
        super(message);
    }
}
