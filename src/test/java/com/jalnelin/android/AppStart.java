package com.jalnelin.android;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.ApiServer;

/**
 * The README's start command (mvn test -Dtest=AppStart): launches the app as a phone does, with
 * the API stand-in running, lets it run, then prints the resumed screen's texts and writes
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {
    @Test
    public void start() throws Exception {
        ApiServer.start();
        try {
            Activity activity = AppRun.start(AppRun.launcherIntent());
            for (Activity next; (next = AppRun.next(activity, 3000)) != null; ) {
                activity = next;
            }
            System.out.println("Resumed activity: " + activity.getClass().getName());
            for (String text : AppRun.texts(activity)) {
                System.out.println("  " + text);
            }
            AppRun.screenshot(activity, "target/start.png");
            System.out.println("Screenshot: target/start.png");
        } finally {
            ApiServer.stop();
        }
    }
}
