/*
 * Robolectric tests for paid features: purchase signature checks, promo and discount codes,
 * restoring purchases, the subscription check at launch, analytics properties and events, the
 * referral link and the contact form. settings() opens the settings screen and stores it in main,
 * which promoCode() reuses. Owned purchases are placed in BillingClient.OWNED and signed with
 * freshly generated RSA keys, which Security.verify is expected to reject. analytics() swaps a
 * recording client into Amplitude's static instance map. tearDown clears both shared structures so
 * one test's purchases and recorder don't reach the next.
 */
package com.jalnelin.android;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.amplitude.api.Identify;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.jalnelin.android.activity.authorization.AuthorizationActivity;
import com.jalnelin.android.activity.habit_summary.MainUserActivity;
import com.jalnelin.android.activity.user.AllPremiumPlansActivity;
import com.jalnelin.android.activity.user.ContactUsActivity;
import com.jalnelin.android.activity.user.GetFreeAccessActivity;
import com.jalnelin.android.activity.user.RestorePurchaseActivity;
import com.jalnelin.android.infra.scheduler.JalneLinScheduler;
import com.jalnelin.android.model.event.Event;
import com.jalnelin.android.model.repository.UserRepository;
import com.jalnelin.android.model.user.UserAccount;
import com.jalnelin.android.repository.RepositoryFactory;
import com.jalnelin.android.service.promo_code.PromoCodeRequestListener;
import com.jalnelin.android.service.promo_code.PromoCodeResponse;
import com.jalnelin.android.util.iab.Security;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import stubs.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PremiumTest extends AppTest {
    /**
     * Milliseconds in a day: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by settings(). promoCode() calls settings() only while this is still null.
     */
    private MainUserActivity main;

    @After
    public void tearDown() throws Exception {
        BillingClient.OWNED.clear();
        // This removes the recording client that analytics() placed under the default key.
        amplitudeInstances().remove("$default_instance");
    }

    @Test
    public void signatureCheckTakesOnlyTheKeysOwnSignature() throws Exception {
        // The public key reaches Security.generatePublicKey as Base64 of its X.509 encoding.
        KeyPair keys = keys();
        String json = "{\"productId\":\"hc_monthly_premium_10\",\"purchaseToken\":\"t1\"}";
        String signature = sign(keys.getPrivate(), json);
        PublicKey key = Security.generatePublicKey(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        assertTrue(Security.verify(key, json, signature));
        // Four rejections follow: a changed body, a signature from a second key pair, an empty
        // signature, and the app's own configured key checking a signature it did not make.
        assertFalse(Security.verify(key, json.replace("t1", "t2"), signature));
        assertFalse(Security.verify(key, json, sign(keys().getPrivate(), json)));
        assertFalse(Security.verify(key, json, ""));
        assertFalse(Security.verify(Security.generatePublicKey(app.getString(R.string.appConsolePublicKey)), json, signature));
    }

    @Test
    public void discountCodeOpensPlansWithStorePricesAndAnUnfinishedPurchaseLeavesUserFree() throws Exception {
        okPromoCode("YEAR30OFF");
        // After the discount code is accepted, the account stores this product id as the pending
        // discount purchase.
        assertEquals("hc_one_year_premium_promo30", users().getPremiumDiscountPurchaseCode());
        // Confirming the code's answer dialog makes the main screen start the plans screen.
        AllPremiumPlansActivity plans = (AllPremiumPlansActivity) AppRun.next(main, 300);
        // this project shows only the trial plan
        assertEquals(View.VISIBLE, plans.findViewById(R.id.trial_for_productivitymentor_view).getVisibility());
        assertEquals(View.GONE, plans.findViewById(R.id.yearly_plan_layout).getVisibility());
        // The connection is opened by calling the method directly with no view. The next 300 ms
        // let the store prices load.
        plans.establishConnection(null);
        AppRun.run(300);
        TextView year = plans.findViewById(R.id.pricePerYear);
        // The struck-through $59.99 is the regular yearly price. $41.99 is 30 percent off it
        // (59.99 × 0.7 = 41.993), and $3.50 is that amount spread over twelve months (41.99 / 12 ≈
        // 3.499).
        assertEquals("$59.99", year.getText().toString());
        assertTrue((year.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("$41.99", text(plans, R.id.promoPricePerYear));
        assertEquals("$3.50", text(plans, R.id.yearlyPricePerMonth));
        assertEquals("$9.99", text(plans, R.id.pricePerMonth));
        // Tapping the yearly plan starts a purchase that nothing completes, so the account must
        // stay non-premium.
        plans.findViewById(R.id.yearly_plan_layout).performClick();
        AppRun.run(300);
        assertFalse(users().loadUserAccount().isPremiumUser());
        // The trial button, called directly here, must start AuthorizationActivity.
        plans.selectFreeTrial(null);
        assertEquals(AuthorizationActivity.class.getName(), shadowOf(plans).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void promoCodeGivesTheTrialOrShowsTheServersError() throws Exception {
        Dialog answer = promoCode("NOSUCHCODE");
        // The server's rejection is shown with the entered code inside the message.
        assertEquals("The promo code NOSUCHCODE is not valid.", text(answer, android.R.id.message));
        ((AlertDialog) answer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(users().loadUserAccount().isTrialUser());
        okPromoCode("TRYFREE14");
        UserAccount account = users().loadUserAccount();
        assertTrue(account.isTrialUser());
        // The trial must end more than 13 days from now, so any trial of 13 days or less fails
        // this check.
        assertTrue(account.getTrialExpirationDate() > System.currentTimeMillis() + 13 * DAY);
    }

    @Test
    public void promoCodeAnsweredAfterLeavingSettingsDoesNotCrash() throws Exception {
        settings();
        // Released only after the user has left settings. Until then the first request's callback
        // blocks on it, which holds the worker busy.
        final CountDownLatch left = new CountDownLatch(1);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions uncaught on any thread are collected instead of ending the run. The finally
        // block puts the previous handler back.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // an earlier request keeps the worker busy until the user has left settings
            JalneLinScheduler.getInstance().schedulePromoCodeRequest(app, "NOSUCHCODE", new PromoCodeRequestListener() {
                // Success is routed to failed so that either outcome blocks on the latch.
                public void success(PromoCodeResponse response) {
                    failed(null);
                }

                public void failed(Exception e) {
                    try {
                        left.await();
                    } catch (InterruptedException interrupted) {
                        throw new IllegalStateException(interrupted);
                    }
                }
            });
            main.findViewById(R.id.sfPromoCode).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.promoCodeInput)).setText("TRYFREE14");
            dialog.findViewById(R.id.confirm_button).performClick();
            main.onBackPressed();
            AppRun.run(300);
            // Releasing the latch lets the queued answer arrive during the next 1000 ms, after the
            // settings screen is gone.
            left.countDown();
            AppRun.run(1000);
            // The collected exceptions are printed in the failure message.
            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void restoreWithNothingVerifiableShowsTheMessageAndCloses() throws Exception {
        settings();
        // Two passes: the first with nothing owned, the second with one owned purchase signed by
        // an unknown key. Both must show the not-found toast and close the restore screen.
        for (int i = 0; i < 2; i++) {
            if (i == 1) {
                BillingClient.OWNED.add(purchase(keys().getPrivate(), "hc_one_year_premium2"));
            }
            main.findViewById(R.id.sfRestorePurchase).performClick();
            // AppRun.next waits up to 100 ms for the restore screen to start.
            Activity restore = AppRun.next(main, 100);
            assertTrue(restore instanceof RestorePurchaseActivity);
            AppRun.run(300);
            assertEquals(app.getString(R.string.restoreNotFound), ShadowToast.getTextOfLatestToast());
            assertTrue(restore.isFinishing());
        }
        // Neither pass may grant premium.
        assertFalse(users().loadUserAccount().isPremiumUser());
    }

    @Test
    public void subscriptionCheckEndsPremiumWithoutAVerifiedPurchase() throws Exception {
        AppRun.toMainScreen();
        // Premium is saved locally for 30 days, and an owned purchase is added whose signature
        // cannot be verified. The recorder is installed before the launch so the check's
        // user-property change is captured.
        users().saveUserAccount(new UserAccount(System.currentTimeMillis() + 30 * DAY, 0));
        BillingClient.OWNED.add(purchase(keys().getPrivate(), "hc_monthly_premium_10"));
        final List<String> told = analytics();
        AppRun.start(AppRun.launcherIntent());
        AppRun.run(500);
        assertFalse(users().loadUserAccount().isPremiumUser());
        // The recorded property operations must set Premium to Non-premium.
        assertTrue(told.toString(), told.toString().contains("\"Premium\":\"Non-premium\""));
    }

    @Test
    public void analyticsForgetsTheSignedOutUidAndNamesTheVisitedPathway() throws Exception {
        final List<String> told = analytics();
        AppRun.start(AppRun.launcherIntent());
        AppRun.run(500);
        // At a signed-out launch, the firebase_uuid user property must be unset.
        assertTrue(told.toString(), told.toString().contains("\"$unset\":{\"firebase_uuid\""));

        Activity main = AppRun.toMainScreen();
        ((View) main.findViewById(R.id.hsPathwaysButtonTitle).getParent()).performClick();
        AppRun.run(500);
        // The view is found by a tag equal to the Long 4, so an Integer tag would not match.
        main.getWindow().getDecorView().findViewWithTag(4L).performClick();
        AppRun.run(800);
        // Unlike the toString checks above, List.contains needs one recorded entry to equal this
        // string exactly, event name and properties JSON included.
        assertTrue(told.toString(), told.contains("paths {\"description\":\"Visited: Path Page\"}"));
    }

    @Test
    public void getFreeAccessShowsCopiesAndSharesTheReferralLink() throws Exception {
        settings();
        main.findViewById(R.id.sfGetFreeAccess).performClick();
        Activity access = AppRun.next(main, 100);
        assertTrue(access instanceof GetFreeAccessActivity);
        AppRun.run(300);
        String link = text(access, R.id.referralLinkTextView);
        // The referral link must be this exact address on the local server.
        assertEquals("http://127.0.0.1:18089/invite", link);
        access.findViewById(R.id.copyButton).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        access.findViewById(R.id.shareAppButton).performClick();
        // Sharing must start a chooser that wraps an ACTION_SEND intent carrying the link as its
        // text.
        Intent chooser = shadowOf(access).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(link, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void contactUsSendsTheFeedbackAndCloses() throws Exception {
        settings();
        main.findViewById(R.id.contact_us_tv).performClick();
        Activity contact = AppRun.next(main, 100);
        assertTrue(contact instanceof ContactUsActivity);
        AppRun.run(300);
        View send = contact.findViewById(R.id.send_feedback_button);
        // The send button stays disabled while the feedback field is empty.
        assertFalse(send.isEnabled());
        // A nanoTime suffix makes the text unique, so finding it later proves it was this run that
        // sent it.
        String feedback = "More habits about sleep " + System.nanoTime();
        ((EditText) contact.findViewById(R.id.feedback_text)).setText(feedback);
        // the user leaves the app briefly and comes back to the typed feedback
        AppRun.resume(contact);
        assertEquals(feedback, ((EditText) contact.findViewById(R.id.feedback_text)).getText().toString());
        assertTrue(send.isEnabled());
        send.performClick();
        assertEquals(app.getString(R.string.after_feedback_sent_message), ShadowToast.getTextOfLatestToast());
        assertTrue(contact.isFinishing());
        AppRun.run(1000);
        // start() returns the server, whose received logs are searched. The feedback also counts
        // as sent if a locally stored event's description contains it.
        boolean logged = ApiServer.start().receivedLogs().toString().contains(feedback);
        for (Event e : RepositoryFactory.getEventRepository(app).getAllEvents()) {
            logged |= e.getDescription().contains(feedback);
        }
        assertTrue(logged);
    }

    private void settings() throws Exception {
        main = (MainUserActivity) AppRun.toMainScreen();
        // Settings opens from the main screen's settings icon. The next 300 ms let it show.
        main.findViewById(R.id.settings_image_view).performClick();
        AppRun.run(300);
    }

    private Dialog promoCode(String code) throws Exception {
        if (main == null) {
            settings();
        }
        main.findViewById(R.id.sfPromoCode).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.promoCodeInput)).setText(code);
        dialog.findViewById(R.id.confirm_button).performClick();
        // Waits up to 50 × 100 ms for a new dialog to replace the input dialog. If none appears,
        // the assertNotEquals below fails.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == dialog; i++) {
            AppRun.run(100);
        }
        Dialog answer = ShadowDialog.getLatestDialog();
        assertNotEquals(dialog, answer);
        return answer;
    }

    private void okPromoCode(String code) throws Exception {
        Dialog answer = promoCode(code);
        ((AlertDialog) answer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.run(100);
    }

    private UserRepository users() {
        return RepositoryFactory.getUserRepository(app);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** What the app tells analytics from now on: user-property changes and events. */
    private static List<String> analytics() throws Exception {
        // Filled by the client below: identify calls add the operations' text, and logEvent calls
        // add the event name, a space and the properties JSON.
        List<String> told = new ArrayList<>();
        // userPropertiesOperations is private in Identify, so reflection is needed to read what
        // each identify call changes.
        final Field operations = Identify.class.getDeclaredField("userPropertiesOperations");
        operations.setAccessible(true);
        // The recorder is stored under the default key of the static instance map, so code that
        // looks up the default instance gets this client.
        amplitudeInstances().put("$default_instance", new AmplitudeClient() {
            @Override
            public void identify(Identify identify) {
                try {
                    told.add(operations.get(identify).toString());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void logEvent(String event, JSONObject properties) {
                told.add(event + " " + properties);
            }
        });
        return told;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, AmplitudeClient> amplitudeInstances() throws Exception {
        Field instances = Amplitude.class.getDeclaredField("instances");
        instances.setAccessible(true);
        // The field is static, so get(null) returns the map itself, and changes to it take effect.
        return (Map<String, AmplitudeClient>) instances.get(null);
    }

    private static KeyPair keys() throws Exception {
        // Each call builds a new 2048-bit RSA pair, so no two calls share a key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static String sign(PrivateKey key, String data) throws Exception {
        // The signature is SHA1withRSA over the UTF-8 bytes, Base64-encoded, which is the form
        // Security.verify accepts in the signature test.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key);
        signer.update(data.getBytes("UTF-8"));
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    /** A purchase signed by a key the app does not hold (it holds none). */
    private static Purchase purchase(PrivateKey key, String sku) throws Exception {
        // The nanoTime token makes every purchase distinct. The JSON carries the SKU, purchase
        // time and acknowledged set to false.
        String json = "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"t" + System.nanoTime()
                + "\",\"purchaseTime\":" + System.currentTimeMillis() + ",\"acknowledged\":false}";
        return new Purchase(json, sign(key, json));
    }
}
