/*
 * Builds user objects: a SignedInUser backed by the context's user repository, or a UserDetails
 * variant picked by whether FirebaseAuth has a current user.
 */
package com.jalnelin.android.user;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.jalnelin.android.model.user.SignedInUser;
import com.jalnelin.android.repository.RepositoryFactory;

public class UserFactory {

    public static SignedInUser createUser(Context context) {
        return new SignedInUser(RepositoryFactory.getUserRepository(context));
    }

    public static UserDetails createUserDetails(Context context) {
        UserDetails userDetails;
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // The choice is fixed when the object is created; after a later sign-in, call this again
        // to get authenticated details.
        if (firebaseUser != null) {
            userDetails = new AuthenticatedUserDetails(context);
        } else {
            userDetails = new AnonymousUserDetails(context);
        }
        return userDetails;
    }
}
