/*
 * Unlike Play Billing, no store is contacted: setup always reports OK, prices come only from the
 * fixed PRICES list, and owned subscriptions are only those in OWNED; the context given to
 * newBuilder is ignored.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for Play Billing's client: a store that answers unpaid. Prices come from PRICES, owned
 * subscriptions from OWNED (empty; only test code adds to it), and a purchase flow ends
 * USER_CANCELED. Answers are posted on the main looper.
 */
public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String SUBS = "subs";
    }

    /** The subscriptions the store holds for this user. */
    public static final List<Purchase> OWNED = new CopyOnWriteArrayList<>();

    private static final String[] PRICES = {
            "{\"productId\":\"hc_monthly_premium_10\",\"type\":\"subs\",\"price\":\"$9.99\",\"price_amount_micros\":9990000,\"price_currency_code\":\"USD\"}",
            "{\"productId\":\"hc_one_year_premium2\",\"type\":\"subs\",\"price\":\"$59.99\",\"price_amount_micros\":59990000,\"price_currency_code\":\"USD\"}",
            "{\"productId\":\"hc_one_year_premium_promo30\",\"type\":\"subs\",\"price\":\"$59.99\",\"price_amount_micros\":59990000,\"price_currency_code\":\"USD\","
                    + "\"introductoryPrice\":\"$41.99\",\"introductoryPriceAmountMicros\":41990000}"
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        handler.post(() -> {
            List<SkuDetails> found = new ArrayList<>();
            for (String json : PRICES) {
                try {
                    SkuDetails details = new SkuDetails(json);
                    if (details.getType().equals(params.getSkuType()) && params.getSkusList().contains(details.getSku())) {
                        found.add(details);
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found);
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen is shown: the listener always gets USER_CANCELED with a null list,
        // while the call itself returns OK.
        handler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "The purchase was cancelled."), null));
        return result(BillingResponseCode.OK, "");
    }

    /**
     * Acknowledging succeeds only for a token found in OWNED, which it marks acknowledged; any
     * other token gets ITEM_NOT_OWNED.
     */
    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        handler.post(() -> {
            for (Purchase purchase : OWNED) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    purchase.acknowledged = true;
                    responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, ""));
                    return;
                }
            }
            responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "No such purchase."));
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>(SkuType.SUBS.equals(skuType) ? OWNED : Collections.<Purchase>emptyList());
        return new Purchase.PurchasesResult(purchases);
    }
}
