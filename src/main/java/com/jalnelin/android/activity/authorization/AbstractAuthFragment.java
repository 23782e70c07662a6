/*
 * Base fragment for the authorization screens. It inflates the subclass layout under
 * getFragmentTheme, passes the root to the abstract onCreateView(ViewGroup), wires the optional
 * back image to the host's popBackStack, reports state and tag to the host on every resume, and
 * hides the keyboard on pause. It also runs Facebook sign-in: a Facebook token becomes a Firebase
 * credential, and one read of user_app_state/<uid> decides whether the host gets onSignIn or
 * onSignUp. The host activity is cast to AuthorizationFragmentStateListener and, in the Facebook
 * path, to OnSignInListener or OnSignUpListener.
 */
package com.jalnelin.android.activity.authorization;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jalnelin.android.R;
import com.jalnelin.android.model.event.EventLogger;

abstract class AbstractAuthFragment extends Fragment {

    /**
     * Device id string, set in onCreate, so subclasses can use it only from then on.
     */
    protected String uuid;

    /**
     * Clones the inflater with a themed context, so views inflated through it take
     * getFragmentTheme instead of the activity's theme.
     */
    private LayoutInflater getInflaterWithFragmentStyle(LayoutInflater inflater) {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), getFragmentTheme());
        return inflater.cloneInContext(contextThemeWrapper);
    }

    private void hideSoftKeyboard() {
        View inputThatHasFocus = getActivity().getCurrentFocus();
        // With nothing focused, a new detached View stands in, so the hide call is still made
        // without a null dereference.
        if (inputThatHasFocus == null) {
            inputThatHasFocus = new View(getActivity());
        }

        InputMethodManager keyboard = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        keyboard.hideSoftInputFromWindow(inputThatHasFocus.getWindowToken(), 0);
    }

    /**
     * Any stored data under user_app_state/<uid> counts as an existing user and leads to onSignIn;
     * absent data leads to onSignUp. Both receive the Firebase user's email.
     */
    private void onLoginFacebookUserToFirebaseSuccess(final FirebaseUser user) {
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference("user_app_state");
        DatabaseReference userData = mDatabase.child(user.getUid());

        userData.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // An error is reported with a toast and logged only when it carries a message.
                if (databaseError.getMessage() != null) {
                    Toast.makeText(FacebookSdk.getApplicationContext(), R.string.lpFacebookLoginFailed,
                            Toast.LENGTH_SHORT).show();
                    EventLogger.logError(databaseError.toException());
                }
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getActivity() is null once the fragment is detached; the read result is then
                // dropped and neither callback fires.
                if (getActivity() != null) {
                    if (dataSnapshot.exists()) {
                        EventLogger.debugInfoLog("After facebook login user data was found in firebase.");
                        ((OnSignInListener) getActivity()).onSignIn(
                                AuthProviderType.facebook, user.getEmail());
                    } else {
                        EventLogger.debugInfoLog("After facebook login user data was not found in firebase.");
                        ((OnSignUpListener) getActivity()).onSignUp(
                                AuthProviderType.facebook, user.getEmail());
                    }
                }
            }
        });
    }

    /**
     * Subclasses may override this to change the theme the layout is inflated with.
     */
    protected int getFragmentTheme() {
        return R.style.ThemeWhiteFragment;
    }

    protected abstract String getFragmentTag();

    protected abstract int getLayoutId();

    protected abstract AuthorizationFragmentState getState();

    protected void loginFacebookUserToFirebase(AccessToken token) {
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // Registering with the activity ties the listener to that activity's lifecycle. A failed
        // task with an exception shows its message and logs it; otherwise the Firebase user goes
        // on to the database lookup.
        mAuth.signInWithCredential(credential).addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (!task.isSuccessful() && task.getException() != null) {
                    Toast.makeText(FacebookSdk.getApplicationContext(), task.getException().getMessage(),
                            Toast.LENGTH_SHORT).show();
                    EventLogger.logError(task.getException());
                } else {
                    AuthResult authResult = task.getResult();
                    FirebaseUser user = authResult.getUser();
                    onLoginFacebookUserToFirebaseSuccess(user);
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Computed once per fragment instance.
        uuid = new DeviceUuidFactory(getContext()).getDeviceUuid().toString();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater inflaterWithStyle = getInflaterWithFragmentStyle(inflater);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ViewGroup view = (ViewGroup) inflaterWithStyle.inflate(getLayoutId(), container, false);
        // The subclass sets up its views before the back image's click listener is attached.
        onCreateView(view);
        View backButton = view.findViewById(R.id.lpAuthBackButtonImage);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AuthorizationFragmentStateListener) getActivity()).popBackStack();
                }
            });
        }

        return view;
    }

    protected abstract void onCreateView(ViewGroup rootView);

    @Override
    public void onPause() {
        super.onPause();
        hideSoftKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        final AuthorizationFragmentStateListener stateListener = (AuthorizationFragmentStateListener) getActivity();
        // Tells the host which screen is now showing each time this fragment resumes.
        stateListener.updateState(getState(), getFragmentTag());
    }
}
