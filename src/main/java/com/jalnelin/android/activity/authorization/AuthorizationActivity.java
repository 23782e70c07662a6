/*
 * Hosts the sign-in flow and decides which authorization screen to show. On each resume it
 * registers a Firebase auth listener that runs once: if a user is signed in it goes to FINISHING,
 * and if no fragment is shown yet it wipes local user data and shows the welcome page. Fragments
 * call switchState to request a screen and updateState to report the one that is shown; that
 * report sets state and the status bar colour. Sign-in and sign-up pop the login screens and enter
 * FINISHING, which shows the logo fragment and starts the next activity 1000 ms later unless
 * onPause cancels it.
 */
package com.jalnelin.android.activity.authorization;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.jalnelin.android.R;
import com.jalnelin.android.activity.dialog.JalneLinDialogs;
import com.jalnelin.android.activity.util.AbstractJalneLinActivity;
import com.jalnelin.android.infra.amplitude.AmplitudeWrapper;
import com.jalnelin.android.model.event.EventLogger;
import com.jalnelin.android.model.repository.UserRepository;
import com.jalnelin.android.model.user.UserAccount;
import com.jalnelin.android.model.user.UserSettings;
import com.jalnelin.android.repository.RepositoryFactory;
import com.onesignal.OneSignal;

public class AuthorizationActivity extends AbstractJalneLinActivity implements OnSignUpListener,
        AuthorizationFragmentStateListener, OnSignInListener {
    /**
     * Intent extra; when true, onCreate also logs that the app was opened from a push
     * notification.
     */
    public static final String EXTRA_PUSH_NOTIFICATION_CLICKED = "extra.push.notification.clicked";
    /**
     * Only the presence of this extra is checked, and any value skips Amplitude initialisation in
     * onCreate.
     */
    public static final String EXTRA_FROM_SETTINGS_STARTED = "from.settings.started";
    /**
     * Delay in milliseconds between showing the logo fragment and starting the next activity.
     */
    private static final int SPLASH_SCREEN_VISIBILITY_TIME = 1000;
    private AuthFragmentManager authFragmentManager = new AuthFragmentManager();

    private FirebaseAuth firebaseAuth;
    private Handler mainThreadHandler;
    private String uuid;

    /**
     * Null until the first showFragment call, which lets the auth listener tell a first launch
     * from a return to a screen already open.
     */
    private String visibleFragmentTag;
    /**
     * Last state reported through updateState, which back handling and the status bar colour read;
     * it stays null until a fragment reports.
     */
    private AuthorizationFragmentState state;

    /**
     * Kept in a field so that onPause can remove the same instance that showLogoAndFinishActivity
     * posted.
     */
    private final Runnable startNextActivityCommand = new Runnable() {
        @Override
        public void run() {
            startNextActivity();
        }
    };
    /**
     * Added in onResume and removed after its first callback, so each resume runs exactly one auth
     * check.
     */
    FirebaseAuth.AuthStateListener mAuthListener = new FirebaseAuth.AuthStateListener() {
        @Override
        public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
            if (firebaseAuth.getCurrentUser() != null) {
                switchState(AuthorizationFragmentState.FINISHING);
            } else if (thereIsNoVisibleFragment()) {
                getSignedInUser().clearAllData();
                RepositoryFactory.getJalneLinRepository(getApplicationContext()).clearAll();
                refreshUser();
                RepositoryFactory.getUserRepository(getApplicationContext()).setBoardingCompleted(false);
                AmplitudeWrapper.markUserIsNotSignIn();
                switchState(AuthorizationFragmentState.WELCOME_PAGE);
            }
            // Removing the listener here makes it one-shot; onResume registers it again.
            firebaseAuth.removeAuthStateListener(this);
        }
    };

    private void backToWelcomePageFragment() {
        if (!isFinishing()) {
            // The inclusive flag pops the back stack entry named LoginFragment.TAG together with
            // every entry above it.
            getSupportFragmentManager().popBackStack(LoginFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Returns null when no fragment with the stored tag is attached; the cast requires every tag
     * to belong to an AbstractAuthFragment.
     */
    private AbstractAuthFragment getVisibleFragment() {
        return (AbstractAuthFragment) getSupportFragmentManager().findFragmentByTag(visibleFragmentTag);
    }

    private void initActivityFields() {
        // The no-argument Handler binds to the calling thread's looper, here the main thread,
        // because onCreate calls this.
        mainThreadHandler = new Handler();
        if (firebaseAuth == null) {
            firebaseAuth = FirebaseAuth.getInstance();
        }
    }

    /**
     * Runs on every create and sets EXTENDED_LOGS to true in the private "user_auth_data"
     * preferences; apply() writes asynchronously.
     */
    private void setNeededExtendedLogs() {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("user_auth_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("EXTENDED_LOGS", true);
        editor.apply();
    }

    private void showFragment(String tagToShowFragment) {
        // Sets the tag before the transaction so getVisibleFragment can find the fragment before
        // it reports back through updateState.
        visibleFragmentTag = tagToShowFragment;
        authFragmentManager.showFragment(getSupportFragmentManager(), R.id.lpFragmentContainer, tagToShowFragment);
    }

    private void showLogoAndFinishActivity() {
        showFragment(FinishingFragment.TAG);
        // If the activity pauses within the delay, onPause removes this callback and nothing
        // starts until FINISHING is requested again.
        mainThreadHandler.postDelayed(startNextActivityCommand, SPLASH_SCREEN_VISIBILITY_TIME);
    }

    private void startNextActivity() {
        Intent intent = getNextIntent(false);
        startActivity(intent);
        // Finishing after the start takes this activity off the back stack.
        finish();
    }

    private boolean thereIsNoVisibleFragment() {
        return visibleFragmentTag == null;
    }

    private void updateSystemBarColor() {
        int currentSystemBarColor;

        // A null state matches no branch and gives white; SIGN_IN and LOGIN give greyAccent.
        if (AuthorizationFragmentState.SIGN_IN.equals(state) || AuthorizationFragmentState.LOGIN.equals(state)) {
            currentSystemBarColor = R.color.greyAccent;
        } else if (AuthorizationFragmentState.WELCOME_LOGIN_PAGE.equals(state)) {
            currentSystemBarColor = R.color.standardHeaderBackground;
        } else {
            currentSystemBarColor = android.R.color.white;
        }

        // The colour is applied only from API 23; older devices keep the theme's bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, currentSystemBarColor));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the shown fragment, for example to LoginFragment's Facebook callback
        // manager; this needs a fragment to be attached under visibleFragmentTag.
        getVisibleFragment().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // On the welcome page, back closes the activity instead of popping a fragment.
        if (AuthorizationFragmentState.WELCOME_PAGE.equals(state)) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization);

        setNeededExtendedLogs();
        if (!getIntent().hasExtra(EXTRA_FROM_SETTINGS_STARTED)) {
            AmplitudeWrapper.init(getApplicationContext(), getApplication());
        }
        initActivityFields();
        DeviceUuidFactory uuidFactory = new DeviceUuidFactory(getApplicationContext());
        // uuid must be set here because the sign-in, sign-up and open-app logging calls all pass
        // it.
        uuid = uuidFactory.getDeviceUuid().toString();
        eventLogger.logUserOpenedApp(uuid);
        if (getIntent().getBooleanExtra(EXTRA_PUSH_NOTIFICATION_CLICKED, false)) {
            eventLogger.logUserOpenedAppWithPush(uuid);
        }
        EventLogger.logDeviceInfo(getResources());
        fetchNewBooks(null);

        verifySubscriptionIsActive();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops startNextActivity from running after the activity has left the foreground.
        mainThreadHandler.removeCallbacks(startNextActivityCommand);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Firebase calls an auth state listener once when it is registered, so this triggers the
        // one-shot check described on mAuthListener.
        firebaseAuth.addAuthStateListener(mAuthListener);
        UserRepository userRepository = RepositoryFactory.getUserRepository(getApplicationContext());
        userRepository.saveUserAccount(userRepository.loadUserAccount());

        verifySubscriptionIsActive();
    }

    @Override
    public void onSignIn(AuthProviderType authProviderType, String email) {
        // Logs the sign-in and links the email to OneSignal, then pops the login screens before
        // the finishing logo is shown.
        eventLogger.logUserSignedIn(authProviderType.name(), uuid);
        getEventLogger().logUserWasLoggedIn(authProviderType.name(), uuid);
        OneSignal.setEmail(email);

        backToWelcomePageFragment();
        switchState(AuthorizationFragmentState.FINISHING);
    }

    @Override
    public void onSignUp(AuthProviderType authProviderType, String email) {
        getSignedInUser().userWasSignedUp();
        getEventLogger().logUserWasSignedUp(authProviderType.name(), uuid);
        // Sign-up stores new settings and a zeroed account before the same pop and FINISHING steps
        // that sign-in uses.
        RepositoryFactory.getUserSettingsRepository(getApplicationContext()).saveUserSettings(new UserSettings(true, 8, 0));
        RepositoryFactory.getUserRepository(getApplicationContext()).saveUserAccount(new UserAccount(0L, 0L));

        OneSignal.setEmail(email);

        backToWelcomePageFragment();
        switchState(AuthorizationFragmentState.FINISHING);
    }

    @Override
    public void popBackStack() {
        // Fragments call this as a back action; it behaves like onBackPressed but pops the
        // fragment manager directly.
        if (AuthorizationFragmentState.WELCOME_PAGE.equals(state)) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    public void requestNewPassword(View view) {
        // The cast requires ResetPasswordFragment to be the shown fragment. The form stays
        // disabled while the request runs and is enabled again on either outcome.
        final ResetPasswordFragment resetPasswordFragment = ((ResetPasswordFragment) getVisibleFragment());
        if (resetPasswordFragment.validateInput()) {
            resetPasswordFragment.setFormDisabled();
            firebaseAuth.sendPasswordResetEmail(resetPasswordFragment.getEmail())
                    .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            resetPasswordFragment.setFormEnabled();
                            JalneLinDialogs.showResetPasswordSuccessDialog(AuthorizationActivity.this);
                            backToWelcomePageFragment();
                        }
                    }).addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    resetPasswordFragment.setFormEnabled();
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * These View-taking methods only forward a fixed state to switchState.
     */
    public void showLoginFragment(View view) {
        switchState(AuthorizationFragmentState.LOGIN);
    }

    public void showResetPasswordFragment(View view) {
        switchState(AuthorizationFragmentState.RESET_PASSWORD);
    }

    public void showSignInFragment(View view) {
        switchState(AuthorizationFragmentState.SIGN_IN);
    }

    public void showWelcomeLoginPage(View view) {
        switchState(AuthorizationFragmentState.WELCOME_LOGIN_PAGE);
    }

    /**
     * Only requests the fragment. The state and status bar colour change when the fragment calls
     * updateState. The tags are looked up again by getVisibleFragment, so they must match the
     * tags the fragments are added under.
     */
    @Override
    public void switchState(AuthorizationFragmentState stateToSwitch) {
        // State names and fragment names differ here: SIGN_IN opens SignUpFragment and
        // SIGN_IN_WITH_EMAIL opens SignUpWithEmailFragment.
        switch (stateToSwitch) {
            case FINISHING:
                // FINISHING shows the logo fragment and also schedules the next activity.
                showLogoAndFinishActivity();
                break;
            case WELCOME_PAGE:
                showFragment(WelcomePageFragment.TAG);
                break;
            case WELCOME_LOGIN_PAGE:
                showFragment(WelcomeLoginFragment.TAG);
                break;
            case SIGN_IN:
                showFragment(SignUpFragment.TAG);
                break;
            case LOGIN:
                showFragment(LoginFragment.TAG);
                break;
            case LOGIN_WITH_EMAIL:
                showFragment(LoginWithEmailFragment.TAG);
                break;
            case RESET_PASSWORD:
                showFragment(ResetPasswordFragment.TAG);
                break;
            case SIGN_IN_WITH_EMAIL:
                showFragment(SignUpWithEmailFragment.TAG);
            default:
                break;
        }
    }

    @Override
    public void updateState(AuthorizationFragmentState activeState, String visibleFragmentTag) {
        // Replaces the tag that showFragment stored with the one the fragment reports, then
        // recolours the status bar from the new state.
        state = activeState;
        this.visibleFragmentTag = visibleFragmentTag;
        updateSystemBarColor();
    }
}
