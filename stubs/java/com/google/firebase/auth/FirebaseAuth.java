package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for Firebase Auth: accounts (email/password, Facebook token) kept in memory for the
 * process; results are Tasks and auth-state calls delivered on the main looper.
 */
public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final String NO_USER = "There is no user record corresponding to this identifier. The user may have been deleted.";

    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        FirebaseUser user = currentUser;
        return user == null ? null : user.getUid();
    }

    public void addAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.add(listener);
        post(() -> listener.onAuthStateChanged(this));
    }

    public void removeAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.remove(listener);
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        String key = email.toLowerCase(Locale.ROOT);
        if (passwords.containsKey(key)) {
            // Fails with a plain FirebaseAuthException, where the library uses its collision
            // subclass.
            return complete(null, new FirebaseAuthException("The email address is already in use by another account."));
        }
        // Neither the email's format nor the password's length is checked, whereas the library
        // rejects passwords under six characters.
        passwords.put(key, password);
        users.put(key, new FirebaseUser("password", email));
        return signIn(users.get(key));
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        String key = email.toLowerCase(Locale.ROOT);
        if (!passwords.containsKey(key)) {
            return complete(null, new FirebaseAuthException(NO_USER));
        }
        if (!passwords.get(key).equals(password)) {
            return complete(null, new FirebaseAuthException("The password is invalid or the user does not have a password."));
        }
        return signIn(users.get(key));
    }

    public synchronized Task<AuthResult> signInWithCredential(@NonNull AuthCredential credential) {
        // The token is never verified, and each distinct token string gets its own account.
        String key = credential.provider + ":" + credential.token;
        if (!users.containsKey(key)) {
            users.put(key, new FirebaseUser(credential.provider, null));
        }
        return signIn(users.get(key));
    }

    public synchronized Task<Void> sendPasswordResetEmail(@NonNull String email) {
        boolean known = passwords.containsKey(email.toLowerCase(Locale.ROOT));
        // No email is sent, and the task fails only for an unknown address.
        return complete(null, known ? null : new FirebaseAuthException(NO_USER));
    }

    public synchronized void signOut() {
        setCurrentUser(null);
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        setCurrentUser(user);
        return complete(new AuthResult(user), null);
    }

    private void setCurrentUser(FirebaseUser user) {
        if (currentUser != user) {
            currentUser = user;
            for (AuthStateListener listener : listeners) {
                post(() -> listener.onAuthStateChanged(this));
            }
        }
    }

    private static <T> Task<T> complete(T result, Exception e) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(() -> {
            if (e == null) {
                source.setResult(result);
            } else {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
