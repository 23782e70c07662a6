/*
 * Welcome screen offering Facebook login and a switch to the email sign-up form. A click on the
 * custom continue view is logged, then either reuses the current Facebook access token or clicks
 * the SDK LoginButton programmatically. The SDK result returns through onActivityResult into
 * callbackManager, which calls FacebookCallbackListener, and a successful token goes to the
 * inherited loginFacebookUserToFirebase. callbackManager exists only after onCreateView has run
 * initFacebookButton. Visits and clicks are logged with the inherited uuid.
 */
package com.jalnelin.android.activity.authorization;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import com.jalnelin.android.activity.web.WebViewActivity;
import com.jalnelin.android.model.event.EventFactory;
import com.jalnelin.android.model.event.EventLogger;

public class WelcomeLoginFragment extends AbstractAuthFragment {

  public static final String TAG = "welcome.login.frag";

  /**
   * Null until initLoginFacebookButton runs, which onActivityResult allows for.
   */
  private CallbackManager callbackManager;

  /**
   * Uses the host's logger, which needs an AbstractJalneLinActivity host, or creates one from the
   * context when detached.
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
    // Opens the terms page in WebViewActivity under the "URL" extra; nothing in this fragment's
    // own code calls it.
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
    // Results reach FacebookCallbackListener only if onActivityResult forwards them to this
    // manager.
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

  private void setLogoImageView(View view) {
    ImageView imageView = view.findViewById(R.id.application_logo);
    // The logo is resolved by the name "ic_logo" through MultiProjectUtils, so getActivity() must
    // be non-null.
    Drawable icLogo = getResources().getDrawable(MultiProjectUtils.getDrawableResourcesForId(getActivity().getApplicationContext(), "ic_logo"));
    imageView.setImageDrawable( icLogo );
  }

  protected String getFragmentTag() {
    return TAG;
  }

  protected int getLayoutId() {
    return R.layout.fragment_welcome_login;
  }

  protected AuthorizationFragmentState getState() {
    // Reports WELCOME_LOGIN_PAGE, unlike SignUpFragment's SIGN_IN.
    return AuthorizationFragmentState.WELCOME_LOGIN_PAGE;
  }

  /**
   * Passes results on to the Facebook CallbackManager once it exists, so the login callback can
   * fire.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    if (callbackManager != null) {
      callbackManager.onActivityResult(requestCode, resultCode, intent);
    }
  }

  /**
   * Creates callbackManager through initFacebookButton; unlike SignUpFragment there is no terms
   * link.
   */
  protected void onCreateView(ViewGroup viewGroup) {
    setLogoImageView(viewGroup);
    initFacebookButton(viewGroup);
    initSignUpWithEmailButton(viewGroup.findViewById(R.id.lpSignUpWithEmailButton));
  }

  public void onResume() {
    super.onResume();
    getEventLogger().logVisitedPage("Welcome login page", uuid);
  }

  private class FacebookCallbackListener
          implements FacebookCallback<LoginResult> {

    /**
     * Cancellation is ignored.
     */
    public void onCancel() {
    }

    /**
     * Shown with the SDK's application context, so the toast does not need an attached fragment.
     */
    public void onError(FacebookException error) {
      EventLogger.logError(error);
      Toast.makeText(FacebookSdk.getApplicationContext(), error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }

    public void onSuccess(LoginResult loginResult) {
      // Passes the new token to the inherited Firebase login.
      loginFacebookUserToFirebase(loginResult.getAccessToken());
    }
  }

  private class OnCustomLoginButtonClickListener implements View.OnClickListener {
    /**
     * The SDK button clicked when no current token exists.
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
        // With no activity attached, an existing token is not used and the SDK button branch runs.
        loginFacebookUserToFirebase(accessToken);
      } else if (fbLoginButton != null) {
        // Clicking the SDK button keeps its read permissions and registered callback.
        fbLoginButton.callOnClick();
      }
    }
  }
}
