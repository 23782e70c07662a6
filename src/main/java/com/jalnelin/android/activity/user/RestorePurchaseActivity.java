/*
 * Restores subscription access. onCreate connects a BillingClient and queries the user's
 * subscription purchases. Each purchase's signature is checked against a public key built from a
 * resource string. A verified purchase extends the stored premium expiration by a period chosen
 * from its SKU, and the success view is shown two seconds later. An unverified purchase or an
 * empty list shows a toast and finishes the activity. The success and failure views are switched
 * only while isRunning, which onResume sets and onPause clears.
 */
package com.jalnelin.android.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.jalnelin.android.R;
import com.jalnelin.android.activity.authorization.AuthorizationActivity;
import com.jalnelin.android.activity.util.AbstractJalneLinActivity;
import com.jalnelin.android.infra.amplitude.AmplitudeWrapper;
import com.jalnelin.android.model.event.EventLogger;
import com.jalnelin.android.model.repository.UserRepository;
import com.jalnelin.android.model.time.Time;
import com.jalnelin.android.model.user.UserAccount;
import com.jalnelin.android.repository.RepositoryFactory;
import com.jalnelin.android.util.iab.Security;

import java.util.List;

public class RestorePurchaseActivity extends AbstractJalneLinActivity implements PurchasesUpdatedListener {

    private BillingClient billingClient;
    private View restorePurchaseSuccessView;
    private View loadingContainer;
    private View restorePurchaseFailedView;
    /**
     * Guards view changes made from billing callbacks and delayed runnables, so they are skipped
     * while the activity is paused.
     */
    private boolean isRunning;
    /**
     * SKU ids read from string resources in onCreate and compared with purchase.getSku() to choose
     * the premium period length.
     */
    private String monthlySubscriptionName;
    private String yearlySubscriptionName;

    public RestorePurchaseActivity() {
        super();
    }

    /**
     * Clears the premium-expiration synced flag first, then loads the account, and passes the
     * purchase time and day count to Time.midnightNDaysForDays. It saves the account with the new
     * expiration and sends the app state with true.
     */
    private void saveUserPremiumState(long purchaseTime, int additionalTimeInDays) {
        RepositoryFactory.getFirebaseRepository(getApplicationContext()).setIsPremiumExporationSynced(false);

        final UserRepository userRepository = RepositoryFactory.getUserRepository(getApplicationContext());
        UserAccount userAccount = userRepository.loadUserAccount();

        userAccount.updatePremiumPeriodExpiration(Time.midnightNDaysForDays(purchaseTime, additionalTimeInDays));

        userRepository.saveUserAccount(userAccount);

        sendUserAppStateToFirebase(true);
    }

    /**
     * Each view helper makes exactly one of the three containers visible and does nothing when
     * isRunning is false.
     */
    private void showGetPurchaseDetailsFailedView() {
        if (isRunning) {
            loadingContainer.setVisibility(View.INVISIBLE);
            restorePurchaseSuccessView.setVisibility(View.INVISIBLE);
            restorePurchaseFailedView.setVisibility(View.VISIBLE);
        }
    }

    private void showRestorePurchaseSuccessView() {
        if (isRunning) {
            restorePurchaseSuccessView.setVisibility(View.VISIBLE);
            restorePurchaseFailedView.setVisibility(View.INVISIBLE);
            loadingContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the key from the appConsolePublicKey resource and verifies the purchase's original
     * JSON against its signature; false makes the caller treat the purchase as not found.
     */
    private boolean verifyPurchases(Purchase purchase) {
        return Security.verify(Security.generatePublicKey(getResources().getString(R.string.appConsolePublicKey)),
                purchase.getOriginalJson(), purchase.getSignature());
    }

    public void onConfirmedClick(View view) {
        Intent intent = new Intent(this, AuthorizationActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, an AuthorizationActivity already in the task is brought
        // forward and the activities above it are finished.
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_purchase);

        monthlySubscriptionName = getResources().getString(R.string.subscriptionMonthName);
        yearlySubscriptionName = getResources().getString(R.string.subscriptionYearName);
        restorePurchaseSuccessView = findViewById(R.id.restorePurchaseSuccessView);
        loadingContainer = findViewById(R.id.premiumLoadingContainer);
        restorePurchaseFailedView = findViewById(R.id.premiumDetailReadFailed);

        AmplitudeWrapper.logRestorePurchaseScreenWasVisited();

        queryForPurchases();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRunning = false;
    }

    /**
     * Invoked for purchase updates on this client. An OK response with a non-null list changes
     * nothing. USER_CANCELED and every other code both show the failure view and log the debug
     * message wrapped in a RuntimeException.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            showGetPurchaseDetailsFailedView();
            EventLogger.logError(new RuntimeException(billingResult.getDebugMessage()));
        } else {
            showGetPurchaseDetailsFailedView();
            EventLogger.logError(new RuntimeException(billingResult.getDebugMessage()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRunning = true;
    }

    public void queryForPurchases() {
        // A new client is built on each call. setListener(this) routes purchase updates to
        // onPurchasesUpdated, and the library requires enablePendingPurchases before build.
        billingClient = BillingClient.newBuilder(getApplicationContext())
                .setListener(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection shows the failure view.
                showGetPurchaseDetailsFailedView();
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Setup codes other than OK change no view, so the loading view stays as it was.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    // queryPurchases returns the subscription purchases the user currently owns,
                    // without a network round trip.
                    Purchase.PurchasesResult purchasesHistoryResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);

                    if (purchasesHistoryResult.getPurchasesList().size() > 0) {
                        for (Purchase purchase : purchasesHistoryResult.getPurchasesList()) {
                            if (verifyPurchases(purchase)) {
                                // SKU to period mapping: the monthly SKU gives 30 days, the yearly
                                // SKU gives 365, and any other SKU gives 7.
                                if (purchase.getSku().equals(monthlySubscriptionName)) {
                                    saveUserPremiumState(purchase.getPurchaseTime(), 30);
                                } else if (purchase.getSku().equals(yearlySubscriptionName)) {
                                    saveUserPremiumState(purchase.getPurchaseTime(), 365);
                                } else {
                                    saveUserPremiumState(purchase.getPurchaseTime(), 7);
                                }
                                // A Handler created with no argument posts to the current thread's
                                // looper. Each verified purchase schedules its own success-view
                                // update 2000 ms later, and that update still checks isRunning
                                // when it runs.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showRestorePurchaseSuccessView();
                                    }
                                }, 2000);
                            } else {
                                // finish() does not leave the loop, so the remaining purchases are
                                // still checked and saved after this toast.
                                Toast.makeText(RestorePurchaseActivity.this, R.string.restoreNotFound, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    } else {
                        Toast.makeText(RestorePurchaseActivity.this, R.string.restoreNotFound, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }
        });
    }
}
