package com.android.billingclient.api;

import java.util.List;

/**
 * Stands in for Play Billing's purchase-flow callback.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
