/*
 * Email-and-password sign-up screen built on the inherited form fragment. The action button and
 * the keyboard Send key both run OnSignUpButtonClickListener, which validates the input, disables
 * the form and asks Firebase Auth to create the account. On success it saves the first name, shows
 * a toast and reports the email provider and address to the host's onSignUp; on failure it shows
 * the error message and re-enables the form. Both task listeners are scoped to the activity, so
 * they are removed when it stops.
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
import com.jalnelin.android.activity.util.AbstractJalneLinActivity;
import com.jalnelin.android.model.event.EventFactory;
import com.jalnelin.android.model.event.EventLogger;
import com.jalnelin.android.user.UserFactory;

public class SignUpWithEmailFragment extends AbstractAuthFormFragment {

  public static final String TAG = "sign.up.email.frag";

  /**
   * Uses the host activity's logger when attached, otherwise creates one from the context.
   */
  private EventLogger getEventLogger() {
    EventLogger eventLogger;
    if (getActivity() != null) {
      eventLogger = ((AbstractJalneLinActivity) getActivity()).getEventLogger();
    } else {
      eventLogger = EventFactory.createEventLogger(getContext());
    }
    return eventLogger;
  }

  protected View.OnClickListener createActionButtonListener() {
    return new OnSignUpButtonClickListener();
  }

  protected String getFragmentTag() {
    return TAG;
  }

  protected int getLayoutId() {
    return R.layout.lp_sign_up_with_email_fragment;
  }

  protected AuthorizationFragmentState getState() {
    // Same state that SignUpFragment and WelcomeLoginFragment switch to from their email buttons.
    return AuthorizationFragmentState.SIGN_IN_WITH_EMAIL;
  }

  protected void inImeSendButtonDown() {
    // Reuses the button listener with a null view, which onClick never reads.
    new OnSignUpButtonClickListener().onClick(null);
  }

  public void onResume() {
    super.onResume();
    getEventLogger().logVisitedPage("Sign up with email", uuid);
  }

  private class OnSignUpButtonClickListener implements View.OnClickListener {

    public void onClick(View view) {
      // Invalid input leaves the form enabled and starts no request.
      if (validateInput()) {
        setFormDisabled();
        // The form stays disabled until one of the two listeners runs.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(getEmail(), getPassword())
                .addOnSuccessListener(getActivity(), new OnSignUpSuccessListener(R.string.lpRegistrationSuccess, AuthProviderType.email, getEmail()))
                .addOnFailureListener(getActivity(), new OnFailureListener() {
                  @Override
                  public void onFailure(@NonNull Exception e) {
                    // With no context, for example after detaching, neither the toast nor the
                    // re-enable happens.
                    if (getContext() != null) {
                      Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                      setFormEnabled();
                    }
                  }
                });
      }
    }
  }

  /**
   * Carries the message resource, provider type and email taken at click time into the
   * asynchronous success callback.
   */
  private class OnSignUpSuccessListener
          implements OnSuccessListener<AuthResult> {

    private final int successMessageResId;

    private final AuthProviderType signUpMethod;

    private final String email;

    OnSignUpSuccessListener(int successMessageResId, AuthProviderType signUpMethod, String email) {
      this.successMessageResId = successMessageResId;
      this.signUpMethod = signUpMethod;
      this.email = email;
    }

    public void onSuccess(AuthResult authResult) {
      // The three checks guard against a callback that arrives after the fragment was removed;
      // getResources() would throw if the fragment were not attached.
      if (getContext() != null && isAdded() && getActivity() != null) {
        // The first name is stored before the host is told about the sign-up; the host must
        // implement OnSignUpListener.
        UserFactory.createUserDetails(getContext()).updateFirstName(getContext(), getFirstName());
        Toast.makeText(getContext(), getResources().getString(successMessageResId), Toast.LENGTH_SHORT).show();
        ((OnSignUpListener) getActivity()).onSignUp(signUpMethod, email);
      }
    }
  }
}
