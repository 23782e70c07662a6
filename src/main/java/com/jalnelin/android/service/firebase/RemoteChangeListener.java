/*
 * Watches the signed-in user's node under user_app_state for changes to premiumExpirationDate and
 * userHabits and forwards them to an OnRemoteValueChange callback. Premium expiration can be read
 * once with a completion callback or watched continuously; habit data is always watched
 * continuously. The activity is held weakly, and completion callbacks fire only while it is
 * visible. Each register and unregister call does nothing when no Firebase user is signed in.
 */
package com.jalnelin.android.service.firebase;

import androidx.annotation.Nullable;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jalnelin.android.activity.util.AbstractJalneLinActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RemoteChangeListener {

    private final OnRemoteValueChange onRemoteValueChange;

    /**
     * Held weakly so a registered listener does not keep the activity alive.
     */
    private final WeakReference<AbstractJalneLinActivity> context;

    private final PremiumChangeListener premiumChangeListener;

    private final RefreshHabitsListener mRefreshHabitsListener;


    public RemoteChangeListener(AbstractJalneLinActivity context, OnRemoteValueChange onRemoteValueChange) {
        this.onRemoteValueChange = onRemoteValueChange;
        this.context = new WeakReference<>(context);
        // The persistent listeners are created once with no completion callback, so continuous
        // updates never call onCompletion, and unregister can remove these same instances.
        this.premiumChangeListener = new PremiumChangeListener(null);
        this.mRefreshHabitsListener = new RefreshHabitsListener(null);
    }

    private DatabaseReference getRemoteDatabase() {
        return FirebaseDatabase.getInstance().getReference("user_app_state");
    }

    /**
     * When firstTimeRegistration is true, a fresh one-shot listener carrying completionListener is
     * attached, and Firebase detaches it after the first value. When it is false, the shared
     * persistent listener is attached. If nobody is signed in, completionListener is never called.
     */
    public void registerPremiumExpirationTimeListener(boolean firstTimeRegistration, @Nullable CompletionListener completionListener) {
        if (FirebaseAuth.getInstance() != null && FirebaseAuth.getInstance().getCurrentUser() != null) {
            DatabaseReference premiumExpirationDateRef = getRemoteDatabase()
                    .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .child("premiumExpirationDate");
            if (firstTimeRegistration) {
                premiumExpirationDateRef.addListenerForSingleValueEvent(new PremiumChangeListener(completionListener));
            } else {
                premiumExpirationDateRef.addValueEventListener(premiumChangeListener);
            }
        }
    }

    public void registerRefreshingHabitListener() {
        if (FirebaseAuth.getInstance() != null && FirebaseAuth.getInstance().getCurrentUser() != null) {
            getRemoteDatabase().child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("userHabits").addValueEventListener(mRefreshHabitsListener);
        }
    }

    public void unregister() {
        if (FirebaseAuth.getInstance() != null && FirebaseAuth.getInstance().getCurrentUser() != null) {
            // Removes only the shared persistent listeners; one-shot listeners detach themselves
            // after firing.
            getRemoteDatabase().child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("premiumExpirationDate").removeEventListener(premiumChangeListener);
            getRemoteDatabase().child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("userHabits").removeEventListener(mRefreshHabitsListener);
        }
    }

    class RefreshHabitsListener implements ValueEventListener {

        @Nullable
        private CompletionListener completionListener;

        RefreshHabitsListener(CompletionListener completionListener) {
            this.completionListener = completionListener;
        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.exists()) {
                if (dataSnapshot.getKey().equals("userHabits")) {
                    // Only a list value is forwarded. Firebase reads a node with sequential
                    // integer keys back as a list, which is how FirebaseService's userHabits list
                    // is stored.
                    if (dataSnapshot.getValue() != null && dataSnapshot.getValue() instanceof ArrayList) {
                        ArrayList remoteUserData = (ArrayList) dataSnapshot.getValue();
                        onRemoteValueChange.onUserDataChange(remoteUserData);
                    }
                }
            } else {
                // A missing node reports completion instead; the only instance built here has a
                // null completionListener, so nothing happens.
                if (completionListener != null) {
                    if (context.get().isVisible()) {
                        completionListener.onCompletion();
                    }
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    }

    class PremiumChangeListener implements ValueEventListener {

        @Nullable
        private CompletionListener completionListener;

        PremiumChangeListener(CompletionListener completionListener) {
            this.completionListener = completionListener;
        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.exists()) {
                if (dataSnapshot.getKey().equals("premiumExpirationDate")) {
                    // A value that is not a Long is ignored, but completion still fires as long as
                    // the key matches.
                    if (dataSnapshot.getValue() != null && dataSnapshot.getValue() instanceof Long) {
                        Long premiumExpirationDate = (Long) dataSnapshot.getValue();
                        // The remote value is in seconds, as uploaded by FirebaseService;
                        // multiplying by 1000 restores milliseconds, so 1,700 becomes 1,700,000.
                        onRemoteValueChange.onPremiumExpirationChange(premiumExpirationDate * 1000);
                    }
                    if (completionListener != null) {
                        if (context.get() != null && context.get().isVisible()) {
                            completionListener.onCompletion();
                        }
                    }
                }
            } else {
                // A missing node still completes, so first-time callers are not left waiting when
                // the user has no uploaded state.
                if (completionListener != null) {
                    if (context.get() != null && context.get().isVisible()) {
                        completionListener.onCompletion();
                    }
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    }
}
