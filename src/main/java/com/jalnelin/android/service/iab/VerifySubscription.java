/*
 * Runs as a scheduled job that rechecks the user's subscription with Google Play Billing and
 * updates the locally stored premium state. onStartJob loads the account and, with a signed-in
 * Firebase user, starts an asynchronous billing connection; without one it ends premium at once.
 * Once connected, TryRestorePurchases queries subscription purchases, checks each signature, and
 * extends the premium expiry by a period chosen from the SKU, or ends premium when no purchase
 * passes. The userAccount field, loaded in onStartJob, is what the delayed check reads to decide
 * whether to open AuthorizationActivity.
 */
package com.jalnelin.android.service.iab;

import android.content.Intent;
import android.os.Handler;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.google.firebase.auth.FirebaseAuth;
import com.jalnelin.android.R;
import com.jalnelin.android.activity.authorization.AuthorizationActivity;
import com.jalnelin.android.infra.amplitude.AmplitudeWrapper;
import com.jalnelin.android.model.event.EventLogger;
import com.jalnelin.android.model.repository.UserRepository;
import com.jalnelin.android.model.time.Time;
import com.jalnelin.android.model.user.UserAccount;
import com.jalnelin.android.repository.RepositoryFactory;
import com.jalnelin.android.util.iab.Security;

import java.security.PublicKey;
import java.util.List;

public class VerifySubscription extends JobService {

    /**
     * SKU names read from string resources in verifySubscriptionIsActive; they must be set before
     * the billing callback compares purchases against them.
     */
    private String monthlySubscriptionName;
    private String yearlySubscriptionName;

    /**
     * Account snapshot loaded in onStartJob and read later by the delayed check that runs after a
     * purchase is saved.
     */
    private UserAccount userAccount;

    /**
     * Loads the SKU names before starting the billing query, because the setup callback compares
     * each purchase against these fields.
     */
    private void verifySubscriptionIsActive() {
        EventLogger.debugInfoLog("Premium time is expired - need to verify subscription is active.");
        monthlySubscriptionName = getResources().getString(R.string.subscriptionMonthName);
        yearlySubscriptionName = getResources().getString(R.string.subscriptionYearName);
        new TryRestorePurchases().queryForPurchases();
    }

    /**
     * Owns one BillingClient per query and is its own purchase listener, which only logs failures
     * since no purchase flow is started here.
     */
    private class TryRestorePurchases implements PurchasesUpdatedListener {

        private BillingClient billingClient;

        public void queryForPurchases() {
            billingClient = BillingClient.newBuilder(getApplicationContext())
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();

            // The connection is asynchronous: all purchase handling happens in
            // onBillingSetupFinished, and onBillingServiceDisconnected does nothing.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // A non-OK setup result only logs and leaves the stored premium state
                    // unchanged.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        // Becomes true once any purchase passes the signature check; if none does,
                        // premium is ended below.
                        boolean productExists = false;

                        // A null or empty subscription list goes to the else branch, which ends
                        // premium.
                        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                        if (result.getPurchasesList() != null && result.getPurchasesList().size() > 0) {
                            for (Purchase purchase : result.getPurchasesList()) {
                                // Purchases that fail signature verification are only logged and
                                // skipped.
                                if (!verifyPurchases(purchase)) {
                                    EventLogger.debugInfoLog("Inventory read failure");
                                } else {
                                    productExists = true;
                                    // The period comes from the SKU: monthly gives 30 days, yearly
                                    // 365 and any other SKU 7. For a monthly purchase made at time
                                    // T, the expiry becomes Time.midnightNDaysForDays(T, 30).
                                    if (purchase.getSku().equals(monthlySubscriptionName)) {
                                        saveUserPremiumState(purchase.getPurchaseTime(), 30);
                                    } else if (purchase.getSku().equals(yearlySubscriptionName)) {
                                        saveUserPremiumState(purchase.getPurchaseTime(), 365);
                                    } else {
                                        saveUserPremiumState(purchase.getPurchaseTime(), 7);
                                    }
                                    // Two seconds later, if the account loaded in onStartJob is
                                    // not premium, opens AuthorizationActivity. The new-task flag
                                    // is needed to start an activity from a service. One such
                                    // check is posted for each valid purchase.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!userAccount.isPremiumUser()) {
                                                startActivity(new Intent(getApplicationContext(), AuthorizationActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                            }
                                        }
                                    }, 2000);
                                }
                            }
                            // No valid purchase: loads a fresh account, ends premium, logs the
                            // event and saves the account.
                            if (!productExists) {
                                UserAccount userAccount = RepositoryFactory.getUserRepository(getApplicationContext()).loadUserAccount();
                                userAccount.endPremiumPeriod();
                                AmplitudeWrapper.logPremiumEnd();
                                if (getApplicationContext() != null) {
                                    RepositoryFactory.getUserRepository(getApplicationContext()).saveUserAccount(userAccount);
                                }
                            }
                        } else {
                            // Same ending as above, for a null or empty purchase list.
                            UserAccount userAccount = RepositoryFactory.getUserRepository(getApplicationContext()).loadUserAccount();
                            userAccount.endPremiumPeriod();
                            AmplitudeWrapper.logPremiumEnd();
                            if (getApplicationContext() != null) {
                                RepositoryFactory.getUserRepository(getApplicationContext()).saveUserAccount(userAccount);
                            }
                        }
                    } else {
                        EventLogger.debugInfoLog("Inventory read failure");
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                }
            });
        }

        /**
         * Clears the repository's premium expiration synced flag, then loads, updates and saves
         * the local account so the new expiry persists.
         */
        private void saveUserPremiumState(long purchaseTime, int nbDays) {
            RepositoryFactory.getFirebaseRepository(getApplicationContext()).setIsPremiumExporationSynced(false);
            UserRepository userRepository = RepositoryFactory.getUserRepository(getApplicationContext());
            UserAccount userAccount = userRepository.loadUserAccount();
            userAccount.updatePremiumPeriodExpiration(Time.midnightNDaysForDays(purchaseTime, nbDays));
            userRepository.saveUserAccount(userAccount);
        }


        /**
         * Checks the purchase JSON against its signature using the app's public key from
         * resources; returns true only when Security.verify accepts it.
         */
        private boolean verifyPurchases(Purchase purchase) {
            String base64Key = getResources().getString(R.string.appConsolePublicKey);
            PublicKey publicKey = Security.generatePublicKey(base64Key);
            return Security.verify(publicKey, purchase.getOriginalJson(), purchase.getSignature());
        }

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            // Only failure results are logged, and cancelled and other errors are handled the same
            // way.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                // Nothing to do on a successful update.
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                EventLogger.logError(new RuntimeException(billingResult.getDebugMessage()));
            } else {
                EventLogger.logError(new RuntimeException(billingResult.getDebugMessage()));
            }
        }
    }

    /**
     * Returns true once the billing check has started, so the job counts as still running. It
     * returns false after ending premium synchronously for a signed-out user.
     */
    @Override
    public boolean onStartJob(JobParameters job) {
        // Stored before the branch so that the delayed check in the billing callback can read it.
        userAccount = RepositoryFactory.getUserRepository(getApplicationContext()).loadUserAccount();
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            verifySubscriptionIsActive();
            return true;
        } else {
            UserAccount userAccount = RepositoryFactory.getUserRepository(getApplicationContext()).loadUserAccount();
            userAccount.endPremiumPeriod();
            AmplitudeWrapper.logPremiumEnd();
            if (getApplicationContext() != null) {
                RepositoryFactory.getUserRepository(getApplicationContext()).saveUserAccount(userAccount);
            }
            EventLogger.debugInfoLog("Subscription refresh scheduler - there is not need to refresh.");
            return false;
        }
    }

    /**
     * Returning false tells the dispatcher not to reschedule the job when it is stopped.
     */
    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }
}
