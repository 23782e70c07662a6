/*
 * Entry screen for sign-up that offers Facebook login, a switch to the email form and a
 * terms-of-service link. A click on the custom continue view is logged, then either reuses the
 * current Facebook access token or clicks the SDK LoginButton programmatically. The SDK result
 * returns through onActivityResult into callbackManager, which calls FacebookCallbackListener, and
 * a successful token goes to the inherited loginFacebookUserToFirebase. initFacebookButton must
 * run in onCreateView before any result arrives, since callbackManager is null until then. Page
 * visits and clicks are logged with the inherited uuid.
 */
package com.jalnelin.android.activity.authorization;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.jalnelin.android.MultiProjectUtils;
import com.jalnelin.android.R;
import com.jalnelin.android.activity.util.AbstractJalneLinActivity;
import com.jalnelin.android.activity.util.SpannableUtils;
import com.jalnelin.android.activity.web.WebViewActivity;
import com.jalnelin.android.model.event.EventFactory;
import com.jalnelin.android.model.event.EventLogger;

public class SignUpFragment extends AbstractAuthFragment {

  public static final String TAG = "sign.up.frag";

  /**
   * Set in initLoginFacebookButton and null before onCreateView, which is why onActivityResult
   * checks it.
   */
  private CallbackManager callbackManager;

  /**
   * Prefers the host's logger, which requires the host to be an AbstractJalneLinActivity, and
   * builds a new logger from the context when no activity is attached.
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

  private void goToTermsOfService() {
    // Opens the terms-of-service link in WebViewActivity, passing it under the "URL" extra key.
    Intent intent = new Intent(getActivity(), WebViewActivity.class);
    intent.putExtra("URL", getResources().getString(R.string.hrTermsOfServiceLink));
    startActivity(intent);
  }

  private void initCustomFacebookButton(View view, LoginButton fbLoginButton) {
    view.setOnClickListener(new OnCustomLoginButtonClickListener(fbLoginButton));
  }

  private void initFacebookButton(View view) {
    View customFBButton = view.findViewById(R.id.lpFacebookContinueButton);
    LoginButton fbLoginButton = view.findViewById(R.id.lpFacebookLoginButton);
    initLoginFacebookButton(fbLoginButton);
    initCustomFacebookButton(customFBButton, fbLoginButton);
  }

  private void initLoginFacebookButton(LoginButton fbLoginButton) {
    callbackManager = CallbackManager.Factory.create();
    fbLoginButton.setReadPermissions("email", "public_profile");
    // Login results reach FacebookCallbackListener only through this callbackManager, so they
    // depend on onActivityResult forwarding to it.
    fbLoginButton.registerCallback(callbackManager, new FacebookCallbackListener());
  }

  private void initSignUpWithEmailButton(Button signUpWithEmailButton) {
    signUpWithEmailButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        getEventLogger().logUserClickedSignUpWithEmail(uuid);
        ((AuthorizationFragmentStateListener) getActivity()).switchState(AuthorizationFragmentState.SIGN_IN_WITH_EMAIL);
      }
    });
  }

  private void initTermsAndServicesTextView(View view) {
    TextView tv = view.findViewById(R.id.lpTermsAndServices);
    // The view's current text colour is passed to SpannableUtils together with the phrase to match
    // and its span.
    int textColor = tv.getCurrentTextColor();
    ClickableSpan clickableSpan = new ClickableSpan() {
      @Override
      public void onClick(View view) {
        goToTermsOfService();
      }
    };
    tv.setText(SpannableUtils.makeTextClickable(getResources().getString(R.string.lpTermsAndServices), new String[]{getResources().getString(R.string.lpTermsAndServicesMatch)}, new ClickableSpan[]{clickableSpan}, textColor));
    // LinkMovementMethod is what delivers taps to the ClickableSpan; without it the phrase cannot
    // be clicked.
    tv.setMovementMethod(LinkMovementMethod.getInstance());
  }

  private void setLogoImageView(View view) {
    ImageView imageView = view.findViewById(R.id.application_logo);
    // Looks the logo up by the name "ic_logo" through MultiProjectUtils instead of a fixed R id;
    // getActivity() must be non-null here.
    Drawable icLogo = getResources().getDrawable(MultiProjectUtils.getDrawableResourcesForId(getActivity().getApplicationContext(), "ic_logo"));
    imageView.setImageDrawable( icLogo );
  }

  protected String getFragmentTag() {
    return TAG;
  }

  protected int getLayoutId() {
    return R.layout.lp_sign_up_fragment;
  }

  protected AuthorizationFragmentState getState() {
    // Reports SIGN_IN as its state; there is no separate sign-up state here.
    return AuthorizationFragmentState.SIGN_IN;
  }

  /**
   * Forwards activity results to the Facebook CallbackManager so the LoginButton callback fires;
   * the null check covers results that arrive before onCreateView.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    if (callbackManager != null) {
      callbackManager.onActivityResult(requestCode, resultCode, intent);
    }
  }

  /**
   * Order: logo, Facebook buttons (which create callbackManager), the email button, then the terms
   * link.
   */
  protected void onCreateView(ViewGroup viewGroup) {
    setLogoImageView(viewGroup);
    initFacebookButton(viewGroup);
    initSignUpWithEmailButton(viewGroup.findViewById(R.id.lpSignUpWithEmailButton));
    initTermsAndServicesTextView(viewGroup);
  }

  public void onResume() {
    super.onResume();
    getEventLogger().logVisitedPage("Sign up", uuid);
  }

  private class FacebookCallbackListener
          implements FacebookCallback<LoginResult> {

    /**
     * A cancelled Facebook login does nothing and leaves the screen as it was.
     */
    public void onCancel() {
    }

    /**
     * Logs the error and shows a short toast built from the SDK's application context, which does
     * not need the fragment to be attached.
     */
    public void onError(FacebookException error) {
      EventLogger.logError(error);
      Toast.makeText(FacebookSdk.getApplicationContext(), error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }

    public void onSuccess(LoginResult loginResult) {
      // Hands the new access token to the inherited Firebase login.
      loginFacebookUserToFirebase(loginResult.getAccessToken());
    }
  }

  private class OnCustomLoginButtonClickListener implements View.OnClickListener {
    /**
     * The SDK button clicked to start the Facebook flow when there is no current token.
     */
    private LoginButton fbLoginButton;

    OnCustomLoginButtonClickListener(LoginButton fbLoginButton) {
      this.fbLoginButton = fbLoginButton;
    }

    @Override
    public void onClick(View v) {
      getEventLogger().logUserClickedSignUpWithFacebook(uuid);
      AccessToken accessToken = AccessToken.getCurrentAccessToken();
      // Reuse an existing Facebook session, otherwise start the SDK login flow
      if (getActivity() != null && accessToken != null) {
        // If the fragment is detached, even an existing token falls through to the SDK button
        // branch.
        loginFacebookUserToFirebase(accessToken);
      } else if (fbLoginButton != null) {
        // Starting through the SDK button reuses its read permissions and its registered callback.
        fbLoginButton.callOnClick();
      }
    }
  }
}
