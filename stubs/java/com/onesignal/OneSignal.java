package com.onesignal;

/**
 * Stands in for OneSignal push: keeps the email it is given. The served 3.13.0 is not used because
 * it needs unserved firebase-messaging and play-services at run time.
 */
public class OneSignal {

    private static volatile String email;

    public static void setEmail(String email) {
        OneSignal.email = email;
    }

    public static void logoutEmail() {
        email = null;
    }

    public static String getEmail() {
        return email;
    }
}
