package com.jalnelin.android;

import android.app.Activity;

import com.jalnelin.android.activity.authorization.AuthorizationActivity;
import com.jalnelin.android.activity.authorization.WelcomePageFragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ApiServer;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        AppRun.reset();
    }

    @Test
    public void launcherShowsTheWelcomeWizard() throws Exception {
        Activity activity = AppRun.start(AppRun.launcherIntent());
        AppRun.run(500);
        assertTrue(activity instanceof AuthorizationActivity);
        assertTrue(((AuthorizationActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.lpFragmentContainer) instanceof WelcomePageFragment);
        assertTrue(AppRun.texts(activity).contains(activity.getString(R.string.auth_next)));
    }
}
