/*
 * Robolectric tests of AuthorizationActivity's fragment steps: email sign-up and login, form
 * validation, password reset, Facebook sign-up and sign-in, and the terms link. toWelcomeLogin
 * starts the launcher and taps through three slides. tap, type and submit then drive the fragment
 * shown in lpFragmentContainer, advancing 300 ms after each tap. A successful step ends in
 * assertLogoThenNextScreen, which expects the finishing fragment, the next activity and a
 * finishing host. tearDown clears the Facebook access token so one test's fake token cannot sign
 * in the next.
 */
package com.jalnelin.android;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.jalnelin.android.activity.authorization.AuthorizationActivity;
import com.jalnelin.android.activity.authorization.DeviceUuidFactory;
import com.jalnelin.android.activity.authorization.FinishingFragment;
import com.jalnelin.android.activity.authorization.LoginWithEmailFragment;
import com.jalnelin.android.activity.authorization.ResetPasswordFragment;
import com.jalnelin.android.activity.authorization.SignUpWithEmailFragment;
import com.jalnelin.android.activity.authorization.WelcomeLoginFragment;
import com.jalnelin.android.user.UserFactory;
import com.onesignal.OneSignal;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.stream.Collectors;

import stubs.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sign-in jobs from the launcher, as a user who is not signed in taps through them. */
public class SignInTest extends AppTest {
    @After
    public void tearDown() {
        AccessToken.setCurrentAccessToken(null);
    }

    private static Fragment shown(AuthorizationActivity a) {
        // The step currently on screen is whatever fragment fills this container.
        return a.getSupportFragmentManager().findFragmentById(R.id.lpFragmentContainer);
    }

    /**
     * The id may be a view id or a string resource id. If no view has it, the window is searched
     * for a TextView whose full text equals that string, so text-only links can be tapped too.
     */
    private static void tap(AuthorizationActivity a, int id) throws Exception {
        View v = a.findViewById(id);
        (v != null ? v : find(a.getWindow().getDecorView(), a.getString(id))).performClick();
        AppRun.run(300);
    }

    private static View find(View v, String text) {
        // The match is exact equality on the whole text, not a substring.
        return AppRun.find(v, f -> f instanceof TextView && text.equals(((TextView) f).getText().toString()));
    }

    private static void type(AuthorizationActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void submit(AuthorizationActivity a, String email, String password) throws Exception {
        type(a, R.id.lpEmailInput, email);
        type(a, R.id.lpPasswordInput, password);
        tap(a, R.id.lpProceedButton);
    }

    /** The launcher for a signed-out user, through the three wizard slides to the welcome login page. */
    private static AuthorizationActivity toWelcomeLogin() throws Exception {
        // The cast fails if the launcher opens anything other than AuthorizationActivity, for
        // example when someone is already signed in.
        AuthorizationActivity a = (AuthorizationActivity) AppRun.start(AppRun.launcherIntent());
        AppRun.run(500);
        for (int i = 0; i < 3; i++) {
            tap(a, R.id.nextSlideButton);
        }
        assertTrue(shown(a) instanceof WelcomeLoginFragment);
        return a;
    }

    private static void assertLogoThenNextScreen(AuthorizationActivity a) throws Exception {
        assertTrue(shown(a) instanceof FinishingFragment);
        AppRun.run(1200);
        Intent started = shadowOf(a).getNextStartedActivity();
        // After the 1200 ms shown as the logo screen, the started activity must be the one
        // getNextIntent(false) names, and the host must be finishing.
        assertEquals(a.getNextIntent(false).getComponent(), started.getComponent());
        assertTrue(a.isFinishing());
    }

    private static boolean signedUp() {
        // True after a new account was created, false after signing in to an existing one.
        return UserFactory.createUser(RuntimeEnvironment.getApplication()).wasUserSignedUp();
    }

    /**
     * With true, the account is created and then signed out, so it exists while nobody is signed
     * in. With false, the address is unused.
     */
    private static String newAccount(boolean created) {
        String email = "u" + System.nanoTime() + "@example.com";
        if (created) {
            FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
            FirebaseAuth.getInstance().signOut();
        }
        return email;
    }

    @Test
    public void wizardEmailSignUpThenLoginInANewStart() throws Exception {
        AuthorizationActivity a = toWelcomeLogin();
        tap(a, R.id.lpSignUpWithEmailButton);
        String email = newAccount(false);
        type(a, R.id.lpFirstNameInput, "Ann");
        submit(a, email, "secret1");
        assertEquals("Ann", UserFactory.createUserDetails(a).getFirstName());
        assertTrue(signedUp());
        // Sign-up must also hand the email to OneSignal.
        assertEquals(email, OneSignal.getEmail());
        assertLogoThenNextScreen(a);
        // Only server logs that contain this device's uuid are kept. The three slides tapped in
        // toWelcomeLogin must each have logged a visit.
        String uuid = new DeviceUuidFactory(a).getDeviceUuid().toString();
        String logs = ApiServer.start().receivedLogs().stream().map(Object::toString)
                .filter(s -> s.contains(uuid)).collect(Collectors.joining());
        for (int i = 1; i <= 3; i++) {
            assertTrue(logs.contains("Visited: Introduction page " + i));
        }

        // After a reset, the same address goes through the login path, which must sign in without
        // counting as a sign-up.
        AppRun.reset();
        a = toWelcomeLogin();
        tap(a, R.string.auth_have_account);
        tap(a, R.id.lpLoginWithEmailButton);
        submit(a, email, "secret1");
        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertFalse(signedUp());
        assertLogoThenNextScreen(a);
    }

    @Test
    public void formsShowWhatIsWrongAndStay() throws Exception {
        String taken = newAccount(true);
        AuthorizationActivity a = toWelcomeLogin();
        tap(a, R.id.lpSignUpWithEmailButton);
        // Touching the first-name field shrinks the form; back on its keyboard expands it again.
        EditText name = a.findViewById(R.id.lpFirstNameInput);
        // A touch-down on the first-name field must hide the back button, and KEYCODE_BACK
        // delivered to the field must show it again.
        name.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertFalse(a.findViewById(R.id.lpAuthBackButtonImage).isShown());
        name.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.findViewById(R.id.lpAuthBackButtonImage).isShown());
        type(a, R.id.lpFirstNameInput, "Ann");
        // An empty email and the five-character "12345" are both flagged. Then "ann@" flags only
        // the email, since "secret1" passes.
        submit(a, "", "12345");
        assertTrue(a.findViewById(R.id.lpEmailNotValidLabel).isShown());
        assertTrue(a.findViewById(R.id.lpPasswordNotValidLabel).isShown());
        submit(a, "ann@", "secret1");
        assertTrue(a.findViewById(R.id.lpEmailNotValidLabel).isShown());
        assertFalse(a.findViewById(R.id.lpPasswordNotValidLabel).isShown());
        // An address that already has an account produces the "already in use" toast and leaves
        // the sign-up form on screen.
        submit(a, taken, "secret2");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("already in use"));
        assertTrue(shown(a) instanceof SignUpWithEmailFragment);

        tap(a, R.string.auth_have_account);
        tap(a, R.id.lpLoginWithEmailButton);
        // A wrong password keeps the login form with its button enabled and leaves nobody signed
        // in.
        submit(a, taken, "wrong12");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("password is invalid"));
        assertTrue(shown(a) instanceof LoginWithEmailFragment);
        assertTrue(a.findViewById(R.id.lpProceedButton).isEnabled());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void passwordResetForUnknownThenKnownEmail() throws Exception {
        String known = newAccount(true);
        AuthorizationActivity a = toWelcomeLogin();
        tap(a, R.string.auth_have_account);
        tap(a, R.id.lpLoginWithEmailButton);
        tap(a, R.string.auth_forgot_password);
        // A fresh unused address gets the "no user record" toast, no dialog, and the reset page
        // stays.
        type(a, R.id.lpEmailInput, newAccount(false));
        tap(a, R.id.lpResetPasswordButton);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("no user record"));
        assertTrue(shown(a) instanceof ResetPasswordFragment);
        assertNull(ShadowDialog.getLatestDialog());

        type(a, R.id.lpEmailInput, known);
        tap(a, R.id.lpResetPasswordButton);
        // A known address opens a dialog and returns to the welcome page.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shown(a) instanceof WelcomeLoginFragment);
    }

    @Test
    public void facebookSdkLoginOrTokenSignUpThenSignInWhenTheStateExists() throws Exception {
        AuthorizationActivity a = toWelcomeLogin();
        // With no current token, the button must start Facebook's login activity.
        tap(a, R.id.lpFacebookContinueButton);
        assertEquals("com.facebook.FacebookActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // A fake token for the app's Facebook id and user "42" makes the second tap complete a
        // sign-up straight away.
        AccessToken.setCurrentAccessToken(new AccessToken("token" + System.nanoTime(),
                a.getString(R.string.facebook_app_id), "42", null, null, null, null, null, null, null));
        tap(a, R.id.lpFacebookContinueButton);
        assertTrue(signedUp());
        assertLogoThenNextScreen(a);

        String uid = FirebaseAuth.getInstance().getUid();
        // Writing a firstName under user_app_state for this uid gives the account saved state. The
        // next Facebook sign-in must then reuse the same uid and not count as a sign-up.
        FirebaseDatabase.getInstance().getReference("user_app_state").child(uid).child("firstName").setValue("Ann");
        AppRun.reset();
        a = toWelcomeLogin();
        tap(a, R.string.auth_have_account);
        tap(a, R.id.lpFacebookContinueButton);
        assertEquals(uid, FirebaseAuth.getInstance().getUid());
        assertFalse(signedUp());
        assertLogoThenNextScreen(a);
    }

    @Test
    public void termsLinkOpensTheWebPage() throws Exception {
        AuthorizationActivity a = toWelcomeLogin();
        tap(a, R.string.auth_have_account);
        // Going to "have account" and then "no account" lands on the sign-up page, which holds the
        // terms text.
        tap(a, R.string.auth_no_account);
        TextView terms = a.findViewById(R.id.lpTermsAndServices);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        Activity web = AppRun.next(a, 300);
        // The web activity's first content child is taken as the WebView, and its last loaded URL
        // must be the terms link.
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(a.getString(R.string.hrTermsOfServiceLink), shadowOf(view).getLastLoadedUrl());
    }
}
