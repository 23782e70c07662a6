package com.google.firebase.auth;

import android.net.Uri;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stands in for Firebase Auth's signed-in user: a generated uid, one sign-in provider and its email.
 */
public class FirebaseUser {

    private final String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    private final UserInfo providerInfo;

    FirebaseUser(String providerId, String email) {
        providerInfo = new UserInfo(providerId, email);
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return providerInfo.getEmail();
    }

    /** No display name or photo is ever set on these accounts. */
    public String getDisplayName() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public List<UserInfo> getProviderData() {
        return Collections.singletonList(providerInfo);
    }

    public List<String> getProviders() {
        return Collections.singletonList(providerInfo.getProviderId());
    }
}
