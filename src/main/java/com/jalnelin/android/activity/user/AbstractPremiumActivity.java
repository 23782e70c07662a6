/*
 * Base for premium purchase screens. On creation it reads the monthly and yearly subscription
 * names from resources, and a stored discount purchase code, when present, takes the yearly name's
 * place. Subclasses read these names and the running flag. After a purchase,
 * purchaseSuccessHandler extends and saves the local premium expiry, reports it to Firebase, logs
 * the sale and returns to AuthorizationActivity.
 */
package com.jalnelin.android.activity.user;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.jalnelin.android.R;
import com.jalnelin.android.activity.authorization.AuthorizationActivity;
import com.jalnelin.android.activity.util.AbstractJalneLinActivity;
import com.jalnelin.android.model.repository.UserRepository;
import com.jalnelin.android.model.time.Time;
import com.jalnelin.android.model.user.UserAccount;
import com.jalnelin.android.repository.RepositoryFactory;

public abstract class AbstractPremiumActivity extends AbstractJalneLinActivity {
    /**
     * Set true in onStart and reset only in onDestroy, so it stays true while the activity is
     * stopped but not destroyed.
     */
    private boolean isRunning;
    protected String monthlySubscriptionName;
    private String yearPromoSubscriptionName;
    protected String yearSubscriptionName;

    protected boolean isRunning() {
        return this.isRunning;
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        this.monthlySubscriptionName = getResources().getString(R.string.subscriptionMonthName);
        this.yearSubscriptionName = getResources().getString(R.string.subscriptionYearName);

        this.yearPromoSubscriptionName = RepositoryFactory
                .getUserRepository(getApplicationContext())
                .getPremiumDiscountPurchaseCode();

        // A null code means no discount, so the resource yearly name stays.
        if(this.yearPromoSubscriptionName != null) {
            yearSubscriptionName = this.yearPromoSubscriptionName;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.isRunning = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.isRunning = true;
    }

    void purchaseSuccessHandler(String purchaseCode, PriceForLogs price) {
        RepositoryFactory.getFirebaseRepository(getApplicationContext()).setIsPremiumExporationSynced(false);
        UserRepository userRepository = RepositoryFactory.getUserRepository(getApplicationContext());
        UserAccount loadUserAccount = userRepository.loadUserAccount();
        // The period does not depend on purchaseCode: any purchase gives an expiry of midnight 30
        // days from now.
        loadUserAccount.updatePremiumPeriodExpiration(Time.midnightNDaysLater(30));
        userRepository.saveUserAccount(loadUserAccount);
        sendUserAppStateToFirebase(true);
        getEventLogger().logPurchase(purchaseCode, price, this.uuid);
        // With FLAG_ACTIVITY_CLEAR_TOP, an AuthorizationActivity already in the task has the
        // activities above it finished.
        startActivity(new Intent(this, AuthorizationActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
