/*
 * Sends app analytics to several sinks. Most public methods log to Amplitude through a static
 * wrapper, then build an Event subclass and pass it to saveEvent. saveEvent stores the event in
 * the EventRepository, asks EventsSender to send, and forwards the event to AppsFlyer. A few
 * methods also report to Firebase Analytics, and some report only to Amplitude, Crashlytics or
 * Firebase. The static debug methods have empty bodies, so calls to them do nothing beyond
 * evaluating their arguments.
 */
package com.jalnelin.android.model.event;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.google.common.base.Supplier;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonObject;
import com.jalnelin.android.activity.user.PriceForLogs;
import com.jalnelin.android.infra.amplitude.AmplitudeWrapper;
import com.jalnelin.android.infra.appsflyer.AppsFlyerEventWrapper;
import com.jalnelin.android.infra.exception.ApplicationInvalidStateException;
import com.jalnelin.android.model.repository.EventRepository;
import com.jalnelin.android.model.time.Time;
import com.jalnelin.android.service.event.EventsSender;

import java.util.Set;

public class EventLogger {


    /**
     * Empty body, so a call only costs building its argument, such as the concatenation in
     * logContentDownloadFailed.
     */
    public static void debugInfoLog(String s) {
    }

    /**
     * The supplier is never invoked, so the message text is never built.
     */
    public static void debugInfoLog(Supplier<String> messageSupplier) {
    }

    public static void debugErrorLog(String s) {
    }

    /**
     * A null exception is skipped; any other is recorded in Crashlytics as a non-fatal report.
     */
    public static void logError(Exception e) {
        if (e != null) {
            Crashlytics.logException(e);
        }
    }

    public static final String DEBUG_TAG = "HABIT_COACH_DEBUG";

    /**
     * These four collaborators are set once by the constructor and are the sinks that saveEvent
     * and the Firebase-reporting methods write to.
     */
    private EventRepository eventRepository;
    private EventsSender eventsSender;
    private AppsFlyerEventWrapper appsFlyerEventWrapper;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Package-private, so instances come from inside this package; the four arguments are marked
     * non-null and stored as given.
     */
    EventLogger(@NonNull AppsFlyerEventWrapper appsFlyerEventWrapper,
                @NonNull EventRepository eventRepository,
                @NonNull EventsSender eventsSender,
                @NonNull FirebaseAnalytics firebaseAnalytics) {
        this.appsFlyerEventWrapper = appsFlyerEventWrapper;
        this.eventRepository = eventRepository;
        this.eventsSender = eventsSender;
        this.firebaseAnalytics = firebaseAnalytics;
    }


    /**
     * The shared path for Event objects. Storing comes before send(), so the event is already in
     * the repository when the sender runs, and AppsFlyer gets the same event object afterwards.
     */
    private void saveEvent(Event event) {
        EventLogger.debugInfoLog(event.getDescription());
        eventRepository.logEvent(event);
        eventsSender.send();
        appsFlyerEventWrapper.logEvent(event);
    }

    /**
     * Reports to Amplitude, to the saveEvent path and to Firebase Analytics, with a bundle holding
     * the provider. It then sets the Firebase user id from FirebaseAuth, so a user must already be
     * signed in: getCurrentUser() returns null when nobody is.
     */
    public void logUserWasSignedUp(String provider, String source) {
        AmplitudeWrapper.logUserWasSignedUp(provider);
        saveEvent(new UserWasSignUp(provider, source));
        Bundle bundle = new Bundle();
        bundle.putString("provider", provider);
        firebaseAnalytics.logEvent(AnalyticsEvents.USER_SIGN_UP, bundle);
        firebaseAnalytics.setUserId(FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    /**
     * Unlike logUserWasSignedUp, this makes no Firebase Analytics call and does not set a user id.
     */
    public void logUserSignedIn(String provider, String source) {
        AmplitudeWrapper.logUserWasSignedUp(provider);
        saveEvent(new UserLoggedInEvent(provider, source));
    }

    public void logUserWasLoggedIn(String provider, String source) {
        AmplitudeWrapper.logUserWasSignedIn(provider);
        saveEvent(new UserWasLoggedInEvent(provider, source));
    }

    /**
     * The page number reaches both sinks; in the stored description, 3 gives "Visited:
     * Introduction page 3".
     */
    public void logInstructionPageWasVisited(int pageNumber, String source) {
        AmplitudeWrapper.logInstructionPageWasVisited(pageNumber);
        saveEvent(new InstructionPageWasVisitedEvent(pageNumber, source));
    }

    public void logRatePopUpShow(String source) {
        AmplitudeWrapper.logRatePopUpShow();
        saveEvent(new RatePopUpShow(source));
    }

    public void logClickedRateNow(String source) {
        AmplitudeWrapper.logClickedRateNow();
        saveEvent(new ClickedRateNowEvent(source));
    }

    public void logClickedRateLater(String source) {
        AmplitudeWrapper.logClickedRateLater();
        saveEvent(new ClickedRateLater(source));
    }

    public void logUserClickedSignUpWithEmail(String source) {
        AmplitudeWrapper.logUserClickedSignUpWithEmail();
        saveEvent(new UserClickedSignUpWithEmail(source));
    }

    public void logUserClickedSignUpWithFacebook(String source) {
        AmplitudeWrapper.logUserClickedSignUpWithFacebook();
        saveEvent(new ClickedSignUpWithFacebook(source));
    }

    /**
     * The category id becomes the stored event's item id.
     */
    public void logCategorySelection(String id, String source) {
        AmplitudeWrapper.logCategorySelected(id);
        saveEvent(new UserSelectedCategoryEvent(id, source));
    }

    /**
     * The categoriesId set goes only to Amplitude; the stored event keeps just the habit id as its
     * item id.
     */
    public void logAddHabitWasClicked(long id, Set<Long> categoriesId, String source) {
        AmplitudeWrapper.logAddHabitWasClicked(id, categoriesId);
        saveEvent(new UserHabitClickedEvent(id, source));
    }

    public void logUserOpenedApp(String source) {
        AmplitudeWrapper.logUserOpenedApp();
        saveEvent(new UserOpenedAppEvent(source));
    }

    public void logCloseApp(String source) {
        AmplitudeWrapper.logCloseApp();
        saveEvent(new AppClosedEvent(source));
    }

    public void logUserOpenedAppWithPush(String source) {
        AmplitudeWrapper.logUserOpenedAppWithPush();
        saveEvent(new UserOpenedAppWithPushNotificationEvent(source));
    }

    /**
     * Private; reached only through logVisitedHabit when isUserHabit is false.
     */
    private void logVisitedHabitFromBook(long id) {
        AmplitudeWrapper.logHabitOutsideListWasVisited(id);
        saveEvent(new PageVisitedEvent("Habit", String.valueOf(id)));
    }

    /**
     * Private; reached only through logVisitedHabit when isUserHabit is true. Its page name
     * separates list visits from book visits in the stored descriptions.
     */
    private void logVisitedHabitOnList(long id) {
        AmplitudeWrapper.logHabitOnListWasVisited(id);
        saveEvent(new PageVisitedEvent("Habit on my list", String.valueOf(id)));
    }

    public void logEvaluationStarted(long id, String source) {
        AmplitudeWrapper.logEvaluationStarted(id);
        saveEvent(new EvaluationStartedEvent(id, source));
    }

    /**
     * The habit id, the question id and the answer all reach both Amplitude and the stored event.
     */
    public void logEvaluationAnswer(long id, long questionId, int answer, String source) {
        AmplitudeWrapper.logEvaluationAnswer(id, questionId, answer);
        saveEvent(new EvaluationAnswerEvent(id, questionId, answer, source));
    }

    public void logEvaluationResult(long id, float result, String source) {
        AmplitudeWrapper.logEvaluationResult(id, result);
        saveEvent(new EvaluationResultEvent(id, result, source));
    }

    /**
     * Delegates with the literal "Yes", which the stored event turns into "Evaluated habit: Yes".
     */
    public void logHabitEvaluatedYes(long habitId, String source) {
        logHabitEvaluated(habitId, "Yes", source);
    }


    public void logHabitEvaluatedNo(long habitId, String source) {
        logHabitEvaluated(habitId, "No", source);
    }

    /**
     * Only the saveEvent path is used; no Amplitude or Firebase call is made.
     */
    public void logCustomError(String errorDescription, String source) {
        saveEvent(new CustomErrorEvent(errorDescription, source));
    }

    /**
     * No Event is stored here; only Amplitude and a non-fatal Crashlytics report receive it.
     */
    public void logUserIdIsNull() {
        AmplitudeWrapper.log("User id is null.");
        Crashlytics.logException(new ApplicationInvalidStateException("User is is null."));
    }

    /**
     * Amplitude-only, like the content restore and Firebase lookup methods below; nothing is
     * stored locally or sent to AppsFlyer.
     */
    public void logNoInternet() {
        AmplitudeWrapper.log("No internet access");
    }

    public void logContentRestoreStarted() {
        AmplitudeWrapper.log("Content restore started");
    }

    public void logContentRestoreCancelled(String reason) {
        JsonObject object = new JsonObject();
        object.addProperty("reason", reason);
        AmplitudeWrapper.log("Content restore cancelled");
    }

    public void logContentFoundInFirebase() {
        AmplitudeWrapper.log("Content found in firebase");
    }

    public void logContentNotFoundInFirebase() {
        AmplitudeWrapper.log("Content not found in firebase");
    }

    /**
     * Firebase-only, with no parameters (a null bundle); the debug log call has an empty body.
     */
    public void logContentDownload() {
        EventLogger.debugInfoLog("content download");
        firebaseAnalytics.logEvent(AnalyticsEvents.CONTENT_DOWNLOAD, null);
    }

    /**
     * The reason parameter is added only when s is non-null, so a null reason sends an empty
     * bundle.
     */
    public void logContentDownloadFailed(String s) {
        EventLogger.debugInfoLog("Content download failure. Reason " + s);
        Bundle bundle = new Bundle();
        if (s != null) {
            bundle.putString("reason", s);
        }
        firebaseAnalytics.logEvent(AnalyticsEvents.CONTENT_DOWNLOAD_FAILURE, bundle);
    }

    /**
     * Picks one of two private methods, and each has its own Amplitude call and page name.
     */
    public void logVisitedHabit(long habitId, boolean isUserHabit) {
        if (isUserHabit) {
            logVisitedHabitOnList(habitId);
        } else {
            logVisitedHabitFromBook(habitId);
        }
    }

    public void logAcceptedReceivingEmails(String source) {
        AmplitudeWrapper.logAcceptedReceivingEmails();
        saveEvent(new AcceptedReceivingEmailsEvent(source));
    }

    public void logReferralLinkWasClicked(String source) {
        AmplitudeWrapper.logReferralLinkWasClicked();
        saveEvent(new ReferralLinkWasClicked(source));
    }

    public void logCopyReferralLinkWasClicked(String source) {
        AmplitudeWrapper.logCopyReferralLinkWasClicked();
        saveEvent(new CopyReferralLinkWasClicked(source));
    }

    public void logRemoveHabitWasClicked(long habitId, String source) {
        AmplitudeWrapper.logRemoveHabitWasClicked(habitId);
        saveEvent(new RemoveHabitWasClicked(habitId, source));
    }

    /**
     * The description feeds both Amplitude and the stored event's description; itemId is kept only
     * in the stored event.
     */
    public void logPathways(String description, String itemId, String source) {
        AmplitudeWrapper.logPathways(description);
        saveEvent(new PathwaysEvent(itemId, description, source));
    }

    /**
     * Stored only: both video methods skip Amplitude.
     */
    public void logVideoFinished(String source) {
        saveEvent(new VideoFinishedEvent(source));
    }

    public void logVideoStarted(String source) {
        saveEvent(new VideoStartedEvent(source));
    }

    /**
     * Common path for both evaluation outcomes; the habit id becomes the stored item id as a
     * decimal string.
     */
    private void logHabitEvaluated(long habitId, String evaluated, String source) {
        AmplitudeWrapper.logHabitEvaluated(habitId, evaluated);
        saveEvent(new HabitEvaluated(habitId, evaluated, source));
    }

    /**
     * Reports to three sinks: Amplitude, saveEvent and Firebase Analytics, where book_id is sent
     * as a long parameter. For id 42, the stored event gets page name "Book" and the string "42"
     * as its second constructor argument.
     */
    public void logBookWasVisited(long book_id) {
        AmplitudeWrapper.logBookWasVisited(book_id);
        saveEvent(new PageVisitedEvent("Book", String.valueOf(book_id)));
        Bundle bundle = new Bundle();
        bundle.putLong("book_id", book_id);
        firebaseAnalytics.logEvent(AnalyticsEvents.BOOK_VISITED, bundle);
    }

    /**
     * Stored as a page visit named "Purchase" rather than as a separate event type.
     */
    public void logPurchaseScreenWasVisited(String source) {
        AmplitudeWrapper.logPurchaseScreenWasVisited();
        saveEvent(new PageVisitedEvent("Purchase", source));
    }

    public void logPurchaseButtonWasClicked(String source) {
        AmplitudeWrapper.logPurchaseWasClicked();
        saveEvent(new PurchaseWasClickedEvent(source));
    }

    public void logReferralScreenWasVisited(String source) {
        AmplitudeWrapper.logReferralScreenWasVisited();
        saveEvent(new PageVisitedEvent("Referral", source));
    }

    /**
     * The feedback text becomes both the item id and the end of the description: "great" gives
     * "User sent feedback: great".
     */
    public void logFeedback(String feedback, String source) {
        AmplitudeWrapper.logFeedback(feedback);
        saveEvent(new UserSentFeedbackEvent(feedback, "User sent feedback: ", source));
    }

    /**
     * Uses the same event type as logFeedback; only the header text differs.
     */
    public void logFeedbackByContactUs(String feedback, String source) {
        AmplitudeWrapper.logFeedbackByContactUs(feedback);
        saveEvent(new UserSentFeedbackEvent(feedback, "User sent contact us message: ", source));
    }

    public void logClickedCommunity(String source) {
        AmplitudeWrapper.logClickedCommunity();
        saveEvent(new CommunityClickedEvent(source));
    }

    public void logEditedHabitNote(long habitId, String source) {
        AmplitudeWrapper.logEditedUserHabitNote(habitId);
        saveEvent(new UserEditedHabitNoteEvent(habitId, source));
    }

    /**
     * A generic page visit; "Settings" gives the stored description "Visited: Settings".
     */
    public void logVisitedPage(String page, String source) {
        AmplitudeWrapper.logVisitedPage(page);
        saveEvent(new PageVisitedEvent(page, source));
    }

    /**
     * Despite lacking the log prefix, this follows the same Amplitude-then-saveEvent path.
     */
    public void pushNotificationSent(String source) {
        AmplitudeWrapper.logPushNotificationWasSend();
        saveEvent(new PushNotificationSentEvent(source));
    }

    /**
     * Hours and minutes are formatted once with the pattern HH:mm, and Amplitude and the stored
     * description get the same string.
     */
    public void logPushNotificationTimeSet(int hours, int minutes, String source) {
        String formattedTime = Time.getFormattedTime("HH:mm", hours, minutes);
        AmplitudeWrapper.logPushNotificationTimeSet(formattedTime);
        saveEvent(new PushNotificationTimeSetEvent(formattedTime, source));
    }

    /**
     * Disabling and enabling share one event type and differ only in the boolean flag.
     */
    public void dailyTipNotificationWasDisabled(String source) {
        AmplitudeWrapper.logPushNotificationOff();
        saveEvent(new DailyTipNotificationStateChanged(false, source));
    }

    public void dailyTipNotificationWasEnabled(String source) {
        AmplitudeWrapper.logPushNotificationOn();
        saveEvent(new DailyTipNotificationStateChanged(true, source));
    }

    /**
     * Joins the two ids with an underscore, so book 7 and chapter 12 give "7_12"; no Amplitude
     * call is made.
     */
    public void logVisitedChapter(long bookId, long chapterId) {
        String itemId = String.valueOf(bookId) + "_" + String.valueOf(chapterId);
        saveEvent(new PageVisitedEvent("Chapter", itemId));
    }

    public static void logDeviceInfo(Resources resources) {
    }

    /**
     * With no price, the event is a trial: the two-argument constructor makes "Activated 7-day
     * Trial" the item id, with a null source. With a price, that event is replaced by one whose
     * item id is the full formatted price, and AppsFlyer also gets a separate purchase call. In
     * both cases the description stays "Purchased". Amplitude gets the product id and the chosen
     * item id after the event is stored.
     */
    public void logPurchase(String productId, PriceForLogs price, String source) {
        PurchaseEvent event = new PurchaseEvent("Activated 7-day Trial", null);
        if (price != null) {
            event = new PurchaseEvent(price.getFullFormattedPrice(), source);
            appsFlyerEventWrapper.logPurchase(price);
        }
        saveEvent(event);
        AmplitudeWrapper.logPurchase(productId, event.getItemId());
    }
}
