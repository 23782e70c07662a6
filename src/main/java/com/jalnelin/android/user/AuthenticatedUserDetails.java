/*
 * Reads details of the current Firebase user, querying FirebaseAuth on every call, so the results
 * follow sign-in or sign-out after construction. Each getter returns absent or null when no user
 * is signed in, and generateUserId then yields null.
 */
package com.jalnelin.android.user;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;

class AuthenticatedUserDetails extends UserDetails {

    AuthenticatedUserDetails(Context context) {
        super(context);
    }

    @Override
    public Optional<String> getEmail() {
        String email = null;
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user, email stays null, and fromNullable below turns that into absent.
        if (firebaseUser != null) {
            if (firebaseUser.getEmail() != null) {
                email = firebaseUser.getEmail();
            } else if (firebaseUser.getProviderData() != null) {
                // Fall back to the first linked provider that has an e-mail
                for (UserInfo user : firebaseUser.getProviderData()) {
                    // Providers without an e-mail are skipped; if none has one, email stays null.
                    if (user.getEmail() != null) {
                        email = user.getEmail();
                        break;
                    }
                }
            }

        }

        return Optional.fromNullable(email);
    }

    @Override
    public Optional<String> getDisplayName() {

        String displayName = null;

        // A user without a display name gives null here, which also becomes absent.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            displayName = FirebaseAuth.getInstance().getCurrentUser().getDisplayName();
        }

        return Optional.fromNullable(displayName);
    }

    @Override
    public String getPhotoUrl() {
        String photoUrl = null;

        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // Checking the Uri for null first keeps toString from being called on a missing photo.
        if (firebaseUser != null && firebaseUser.getPhotoUrl() != null) {
            photoUrl = FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl().toString();
        }

        return photoUrl;
    }

    @Override
    protected String generateUserId() {
        String userId = null;
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            // The Firebase uid becomes the stored id; when this returns null, the base class saves
            // nothing and leaves the id unset.
            userId = firebaseUser.getUid();
        }

        return userId;
    }
}
