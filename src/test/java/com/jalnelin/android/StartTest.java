/*
 * Launches the app from its launcher intent, lets AppRun.run advance it, and checks that the first
 * screen is AuthorizationActivity with WelcomePageFragment in its fragment container and the
 * auth_next string among the texts AppRun.texts collects.
 */
package com.jalnelin.android;

import android.app.Activity;

import com.jalnelin.android.activity.authorization.AuthorizationActivity;
import com.jalnelin.android.activity.authorization.WelcomePageFragment;

import org.junit.Test;


import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {
    @Test
    public void launcherShowsTheWelcomeWizard() throws Exception {
        Activity activity = AppRun.start(AppRun.launcherIntent());
        AppRun.run(500);
        assertTrue(activity instanceof AuthorizationActivity);
        // Looking the fragment up by container id checks what occupies lpFragmentContainer now,
        // not just whether a WelcomePageFragment was ever added.
        assertTrue(((AuthorizationActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.lpFragmentContainer) instanceof WelcomePageFragment);
        assertTrue(AppRun.texts(activity).contains(activity.getString(R.string.auth_next)));
    }
}
