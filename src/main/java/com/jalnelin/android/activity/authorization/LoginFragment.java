/*
 * Login screen offering Facebook or email. A custom button reuses an existing Facebook access
 * token, or else clicks the SDK LoginButton to start the Facebook flow. The SDK result reaches
 * this fragment through the onActivityResult the host forwards, passes into callbackManager, and
 * on success the token goes to loginFacebookUserToFirebase. The email button asks the host to
 * switch to LOGIN_WITH_EMAIL, and each resume logs a page visit with the device UUID.
 */
package com.jalnelin.android.activity.authorization;

import android.content.Intent;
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
import com.jalnelin.android.model.event.EventFactory;
import com.jalnelin.android.model.event.EventLogger;

public class LoginFragment extends AbstractAuthFragment {
    public static final String TAG = "login.frag";
    /**
     * Null until onCreateView sets up the Facebook button; onActivityResult checks for that.
     */
    private CallbackManager callbackManager;

    private void initCustomFacebookButton(View openCustomButton, LoginButton facebookLoginButton) {
        openCustomButton.setOnClickListener(new OnCustomLoginButtonClickListener(facebookLoginButton));
    }

    private void initFacebookButton(View layout) {
        View openCustomButton = layout.findViewById(R.id.lpFacebookContinueButton);
        LoginButton facebookLoginButton = layout.findViewById(R.id.lpFacebookLoginButton);
        initLoginFacebookButton(facebookLoginButton);
        initCustomFacebookButton(openCustomButton, facebookLoginButton);
    }

    private void initLoginFacebookButton(LoginButton loginButton) {
        // The callback manager must exist before registerCallback, because the SDK delivers login
        // results through it.
        callbackManager = CallbackManager.Factory.create();
        // Asks Facebook for the email and public_profile read permissions.
        loginButton.setReadPermissions("email", "public_profile");
        loginButton.registerCallback(callbackManager, new FacebookCallbackListener());
    }

    private void initLoginWithEmailButton(Button signInWithEmail) {
        signInWithEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AuthorizationFragmentStateListener) getActivity()).switchState(AuthorizationFragmentState.LOGIN_WITH_EMAIL);
            }
        });
    }

    private void setLogoImageView(View layout) {
        ((ImageView) layout.findViewById(R.id.application_logo)).setImageDrawable(getResources().getDrawable(MultiProjectUtils.getDrawableResourcesForId(getActivity().getApplicationContext(), "ic_logo")));
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_login_fragment;
    }

    @Override
    protected AuthorizationFragmentState getState() {
        return AuthorizationFragmentState.LOGIN;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive before the view is created are ignored, because callbackManager is
        // still null.
        if (null != callbackManager) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreateView(ViewGroup fragmentLayout) {
        setLogoImageView(fragmentLayout);
        initFacebookButton(fragmentLayout);
        initLoginWithEmailButton(fragmentLayout.findViewById(R.id.lpLoginWithEmailButton));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Builds the device UUID again on each resume, from the Facebook SDK's application
        // context.
        DeviceUuidFactory uuidFactory = new DeviceUuidFactory(FacebookSdk.getApplicationContext());
        String deviceId = uuidFactory.getDeviceUuid().toString();
        EventFactory.createEventLogger(getContext()).logVisitedPage("Log in", deviceId);
    }

    /**
     * Decides between a direct Firebase login and the SDK login button that it holds.
     */
    private class OnCustomLoginButtonClickListener implements View.OnClickListener {
        private LoginButton loginButton;

        OnCustomLoginButtonClickListener(LoginButton loginButton) {
            this.loginButton = loginButton;
        }

        @Override
        public void onClick(View v) {
            AccessToken token = AccessToken.getCurrentAccessToken();
            // With an existing token and an attached activity, the Facebook dialog is skipped;
            // otherwise the SDK button runs the Facebook login flow.
            if (getActivity() != null && null != token) {
                loginFacebookUserToFirebase(token);
            } else {
                // Does nothing when there is no button to click.
                if (null != loginButton) {
                    loginButton.callOnClick();
                }
            }
        }
    }

    private class FacebookCallbackListener implements FacebookCallback<LoginResult> {
        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException error) {
            // The error is logged and shown as a short toast that uses the SDK's application
            // context, so no activity is needed.
            EventLogger.logError(error);
            Toast.makeText(FacebookSdk.getApplicationContext(), error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
            // Only a successful Facebook login reaches Firebase, using the access token it
            // returned.
            loginFacebookUserToFirebase(loginResult.getAccessToken());
        }
    }
}
