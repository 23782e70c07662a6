/*
 * Email and password login form built on AbstractAuthFormFragment. The action button and the
 * keyboard send action run the same listener, which validates input, disables the form and calls
 * Firebase signInWithEmailAndPassword. On success it hands the email provider and address to the
 * host's onSignIn, and on failure it shows the message and enables the form again. It reports
 * SIGN_IN_WITH_EMAIL as its state.
 */
package com.jalnelin.android.activity.authorization;

import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.jalnelin.android.R;
import com.jalnelin.android.model.event.EventFactory;

public class LoginWithEmailFragment extends AbstractAuthFormFragment {
    public static final String TAG = "login.email.frag";

    @Override
    protected View.OnClickListener createActionButtonListener() {
        return new OnLoginButtonClickListener();
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_login_with_email_fragment;
    }

    @Override
    protected AuthorizationFragmentState getState() {
        return AuthorizationFragmentState.SIGN_IN_WITH_EMAIL;
    }

    @Override
    protected void inImeSendButtonDown() {
        // Passes a null view, which the listener does not read.
        new OnLoginButtonClickListener().onClick(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        EventFactory.createEventLogger(getContext()).logVisitedPage("Log in with email", uuid);
    }

    private class OnLoginButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Invalid input sends no request, and the form stays enabled.
            if (validateInput()) {
                setFormDisabled();
                // Listeners are tied to the activity and removed in its onStop, so a result after
                // that leaves the form disabled.
                FirebaseAuth.getInstance().signInWithEmailAndPassword(getEmail(), getPassword())
                        .addOnSuccessListener(getActivity(), new OnSuccessListener<AuthResult>() {
                            @Override
                            public void onSuccess(AuthResult authResult) {
                                ((OnSignInListener) getActivity()).onSignIn(AuthProviderType.email, getEmail());
                            }
                        }).addOnFailureListener(getActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        setFormEnabled();
                    }
                });
            }
        }
    }
}
