/*
 * Sends analytics events and user properties to the Amplitude SDK through static methods that keep
 * no state of their own and reach the shared Amplitude.getInstance() client. init picks the debug
 * or release key and turns on foreground tracking. Plain events go through log. Events with
 * properties build a JSONObject, and a JSONException is passed to EventLogger.logError instead of
 * being thrown. User properties are sent as Identify updates, and sign-in, sign-up and raw price
 * logging also call setUserUUID to attach the Firebase uid when someone is signed in.
 */
package com.jalnelin.android.infra.amplitude;

import android.app.Application;
import android.content.Context;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Identify;
import com.google.common.base.Joiner;
import com.google.firebase.auth.FirebaseAuth;
import com.jalnelin.android.MultiProjectUtils;
import com.jalnelin.android.R;
import com.jalnelin.android.model.event.EventLogger;

import java.lang.reflect.Field;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AmplitudeWrapper {

    /**
     * Reads a public static field of the app's BuildConfig by reflection, building the class name
     * from the package name, so package "a.b" gives "a.b.BuildConfig". Passing null to field.get
     * reads a static field. A missing class or field, or blocked access, prints the stack trace
     * and returns null.
     */
    public static Object getBuildConfigValue(Context context, String fieldName) {
        try {
            Class<?> clazz = Class.forName(context.getPackageName() + ".BuildConfig");
            Field field = clazz.getField(fieldName);
            return field.get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sets up the shared client used by every later log and identify call;
     * MultiProjectUtils.isDebuggable chooses amplitude_key_debug over amplitude_key.
     */
    public static void init(Context context, Application application) {
        String appKey;
        if (MultiProjectUtils.isDebuggable(context)) {
            appKey = context.getString(R.string.amplitude_key_debug);
        } else {
            appKey = context.getString(R.string.amplitude_key);
        }
        // initialize returns the client, so enableForegroundTracking chains on the same instance
        // and gets the Application it needs.
        Amplitude.getInstance()
                .initialize(context, appKey)
                .enableForegroundTracking(application);
    }

    public static void log(String event) {
        Amplitude.getInstance()
                .logEvent(event);
    }

    /**
     * The properties object is passed to the SDK as given, alongside the event name.
     */
    public static void log(String event, JSONObject properties) {
        Amplitude.getInstance().logEvent(event, properties);
    }

    /**
     * Through logEvent the text is stored under property key "User sent contact us message" in an
     * event named "contactUs".
     */
    public static void logFeedbackByContactUs(String feedback) {
        logEvent("User sent contact us message", "contactUs", feedback);
    }


    public static void logUserVisitedGreatJob() {
        log("Visited: Great Job");
    }

    /**
     * Removing firebase_uuid keeps later events from carrying the uid of the account that was
     * signed in before.
     */
    public static void markUserIsNotSignIn() {
        Identify identify = new Identify()
                .set("User logged in", "None")
                .unset("firebase_uuid");
        Amplitude.getInstance().identify(identify);
    }

    /**
     * The values go into the event name itself, so 990000 and "USD" give "Raw price fetched from
     * google api: 990000, currency code:USD". A null code becomes "unknown".
     */
    public static void logRawPrice(long amountMicros, String currencyCode) {
        log("Raw price fetched from google api: " + amountMicros + ", currency code:" + (currencyCode == null ? "unknown" : currencyCode));
        setUserUUID();
    }

    /**
     * With provider "google" the event is "Logged in: via google". The "User logged in" property
     * is then set to the provider, and the uid is attached last in a separate Identify.
     */
    public static void logUserWasSignedIn(String provider) {
        log(String.format(Locale.getDefault(), "Logged in: via %s", provider));
        Identify identify = new Identify()
                .set("User logged in", provider);
        Amplitude.getInstance().identify(identify);
        setUserUUID();
    }

    /**
     * Follows the same steps as logUserWasSignedIn, but the event reads "Signed up: via
     * <provider>".
     */
    public static void logUserWasSignedUp(String provider) {
        log(String.format(Locale.getDefault(), "Signed up: via %s", provider));
        Identify identify = new Identify()
                .set("User logged in", provider);
        Amplitude.getInstance().identify(identify);
        setUserUUID();
    }

    public static void logUserOpenedApp() {
        log("Opened: App");
    }

    public static void logUserOpenedAppWithPush() {
        log("Opened: App via push");
    }

    public static void logUserClickedSignUpWithFacebook() {
        log("Clicked: Sign up with Facebook");
    }

    public static void logUserClickedSignUpWithEmail() {
        log("Clicked: Sign up with email");
    }

    public static void logAcceptedReceivingEmails() {
        log("Agreed for newsletter");
    }

    /**
     * If put throws, the error is reported and no event is sent.
     */
    public static void logHabitOnListWasVisited(long habitId) {
        JSONObject params = new JSONObject();
        try {
            params.put("habit_id", habitId);
            Amplitude.getInstance().logEvent("Visited: Habit on my list", params);
        } catch (JSONException e) {
            EventLogger.logError(e);
        }
    }

    public static void logHabitOutsideListWasVisited(long habitId) {
        JSONObject params = new JSONObject();
        try {
            params.put("habit_id", habitId);
            Amplitude.getInstance().logEvent("Visited: Habit", params);
        } catch (JSONException e) {
            EventLogger.logError(e);
        }
    }

    public static void logVisitedPage(String pageName) {
        log("Visited: " + pageName);
    }

    /**
     * The ids are joined with commas, so 3 and 7 give "3,7". Guava's Joiner throws
     * NullPointerException on a null element, and that is not caught here.
     */
    public static void logAddHabitWasClicked(long habitId, Iterable<Long> habitIds) {
        JSONObject params = new JSONObject();
        try {
            params.put("habit_id", habitId);
            params.put("habits_on_list", Joiner.on(",").join(habitIds));
            Amplitude.getInstance().logEvent("Clicked: Add Habit", params);
        } catch (JSONException e) {
            EventLogger.logError(e);
        }
    }

    public static void logClickedCommunity() {
        log("Clicked: Community");
    }

    public static void logClickedRateNow() {
        log("Clicked: Rate now");
    }

    public static void logClickedRateLater() {
        log("Clicked: Rate later");
    }

    /**
     * Through logEvent the pathway name becomes the value of key "description" in event "paths".
     */
    public static void logPathways(String pathwayName) {
        logEvent("description", "paths", pathwayName);
    }

    /**
     * Sends event "evaluation_started" whose "Evaluation started;" property holds a value such as
     * "habitId:12".
     */
    public static void logEvaluationStarted(long habitId) {
        logEvent("Evaluation started;", "evaluation_started", "habitId:" + habitId);
    }

    /**
     * The value carries only the question and answer, e.g. questionId 4 and answer 2 give
     * "questionId:4;answer:2".
     */
    public static void logEvaluationAnswer(long habitId, long questionId, int answer) {
        logEvent("Evaluation answer;", "evaluation_answer", "questionId:" + questionId + ";answer:" + answer);
    }

    /**
     * Float concatenation gives a value such as "result:0.75" for 0.75f.
     */
    public static void logEvaluationResult(long habitId, float result) {
        logEvent("Evaluation results;", "evaluation_result", "result:" + result);
    }


    /**
     * Argument order differs from the SDK call: the first argument is the property key, the second
     * the event name, the third the property value.
     */
    private static void logEvent(String key, String eventName, String eventValue) {
        JSONObject params = new JSONObject();
        try {
            params.put(key, eventValue);
            Amplitude.getInstance().logEvent(eventName, params);
        } catch (JSONException e) {
            EventLogger.logError(e);
        }
    }

    public static void logRatePopUpShow() {
        log("Popup: Rate HC");
    }

    public static void logCloseApp() {
        log("Closed: App");
    }


    /**
     * The title is part of the event name, so each title gives its own event, such as "Evaluated
     * habit: Read", while the id goes in the properties.
     */
    public static void logHabitEvaluated(long habitId, String habitTitle) {
        JSONObject params = new JSONObject();
        try {
            params.put("habit_id", habitId);
            Amplitude.getInstance().logEvent("Evaluated habit: " + habitTitle, params);
        } catch (JSONException e) {
            EventLogger.logError(e);
        }
    }

    /**
     * Sets the "Premium" user property to "Non-premium" through logPremium.
     */
    public static void logPremiumEnd() {
        logPremium("Non-premium");
    }

    /**
     * Stores a boolean user property, not an event.
     */
    public static void logOnboardingDone() {
        Identify identify = new Identify()
                .set("Finished onboarding", true);
        Amplitude.getInstance().identify(identify);
    }

    public static void logVerificationWasVisited() {
        AmplitudeWrapper.log("Visited: Verification");
    }

    /**
     * Logs the event first, then sets the "Push notifications" property to "Enabled".
     */
    public static void logPushNotificationOn() {
        log("Turned on: Push notifications");
        markPushNotificationEnabled(true);
    }

    /**
     * Logs the event first, then sets the "Push notifications" property to "Disabled".
     */
    public static void logPushNotificationOff() {
        log("Turned off: Push notifications");
        markPushNotificationEnabled(false);
    }

    /**
     * The time string is sent unchanged under "time".
     */
    public static void logPushNotificationTimeSet(String time) {
        JSONObject params = new JSONObject();
        try {
            params.put("time", time);
            Amplitude.getInstance().logEvent("Set: Push notifications time", params);
        } catch (JSONException e) {
            EventLogger.logError(e);
        }
    }

    public static void logRestorePurchaseScreenWasVisited() {
    }

    public static void logPurchaseScreenWasVisited() {
        AmplitudeWrapper.log("Visited: Purchase");
    }

    public static void logPushNotificationWasSend() {
        log("Received: Push notification");
    }

    public static void logInstructionPageWasVisited(int number) {
        log("Visited: Introduction page " + number);
    }

    /**
     * The period property is always "1 month", whatever is being bought.
     */
    public static void logPurchaseWasClicked() {
        JSONObject params = new JSONObject();
        try {
            params.put("period", "1 month");
            Amplitude.getInstance().logEvent("Clicked: Purchase", params);
        } catch (JSONException e) {
            EventLogger.logError(e);
        }
    }

    /**
     * Only the price goes into the event properties.
     */
    public static void logPurchase(String skuId, String price) {
        JSONObject params = new JSONObject();
        try {
            params.put("price", price);
            Amplitude.getInstance().logEvent("Purchased", params);
        } catch (JSONException e) {
            EventLogger.logError(e);
        }
    }

    /**
     * The null check skips the update when nobody is signed in; getCurrentUser is read again to
     * get the uid.
     */
    private static void setUserUUID() {
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            Identify identify = new Identify()
                    .set("firebase_uuid", FirebaseAuth.getInstance().getCurrentUser().getUid());
            Amplitude.getInstance().identify(identify);
        }
    }

    /**
     * The only caller shown is logPremiumEnd, which passes "Non-premium".
     */
    private static void logPremium(String planName) {
        Identify identify = new Identify()
                .set("Premium", planName);
        Amplitude.getInstance().identify(identify);
    }

    /**
     * Maps true to "Enabled" and false to "Disabled" for the "Push notifications" property.
     */
    private static void markPushNotificationEnabled(boolean enabled) {
        Identify identify = new Identify()
                .set("Push notifications", enabled ? "Enabled" : "Disabled");
        Amplitude.getInstance().identify(identify);
    }

    public static void logReferralScreenWasVisited() {
        AmplitudeWrapper.log("Visited: Referral");
    }

    public static void logReferralLinkWasClicked() {
        AmplitudeWrapper.log("Clicked: Share referral link");
    }

    public static void logCopyReferralLinkWasClicked() {
        AmplitudeWrapper.log("Clicked: Copy referral link");
    }

    /**
     * Sends the habit id as "habit_id"; a JSONException is reported and the event is dropped.
     */
    public static void logEditedUserHabitNote(long habitId) {
        JSONObject params = new JSONObject();
        try {
            params.put("habit_id", habitId);
            Amplitude.getInstance().logEvent("Edited: Habit note", params);
        } catch (JSONException e) {
            EventLogger.logError(e);
        }
    }

    /**
     * Same pattern: "habit_id" property on "Clicked: Remove Habit".
     */
    public static void logRemoveHabitWasClicked(long habitId) {
        JSONObject params = new JSONObject();
        try {
            params.put("habit_id", habitId);
            Amplitude.getInstance().logEvent("Clicked: Remove Habit", params);
        } catch (JSONException e) {
            EventLogger.logError(e);
        }
    }

    /**
     * Same pattern: "habit_id" property on "Clicked: Archive habit".
     */
    public static void logArchiveHabitWasClicked(long habitId) {
        JSONObject params = new JSONObject();
        try {
            params.put("habit_id", habitId);
            Amplitude.getInstance().logEvent("Clicked: Archive habit", params);
        } catch (JSONException e) {
            EventLogger.logError(e);
        }
    }

    /**
     * Uses the "book_id" key instead of "habit_id".
     */
    public static void logBookWasVisited(long bookId) {
        JSONObject params = new JSONObject();
        try {
            params.put("book_id", bookId);
            Amplitude.getInstance().logEvent("Visited: Book", params);
        } catch (JSONException e) {
            EventLogger.logError(e);
        }
    }

    /**
     * The category string goes under "category_tag".
     */
    public static void logCategorySelected(String category) {
        JSONObject params = new JSONObject();
        try {
            params.put("category_tag", category);
            Amplitude.getInstance().logEvent("Selected: category", params);
        } catch (JSONException e) {
            EventLogger.logError(e);
        }
    }

    /**
     * Through logEvent the text is stored under key "User sent feedback" in event "feedback".
     */
    public static void logFeedback(String feedback) {
        logEvent("User sent feedback", "feedback", feedback);
    }
}
