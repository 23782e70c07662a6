/*
 * A class here, unlike the library's interface.
 */
package com.google.firebase.auth;

/**
 * Stands in for Firebase Auth's per-provider user data.
 */
public class UserInfo {

    private final String providerId;
    private final String email;

    UserInfo(String providerId, String email) {
        this.providerId = providerId;
        this.email = email;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getEmail() {
        return email;
    }
}
