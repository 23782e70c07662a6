/*
 * Turns one SkuDetails into strings for logging: a two-decimal price, the currency code and the
 * SKU id.
 */
package com.jalnelin.android.activity.user;

import com.android.billingclient.api.SkuDetails;

import java.util.Locale;

public class PriceForLogs {
    private String price;
    private String currencyCode;
    private String itemId;


    PriceForLogs(SkuDetails skuDetails) {
        // Uses the introductory price when its micros value is nonzero, otherwise the regular
        // price; micros divided by 1,000,000 gives units, e.g. 4990000 → 4.99.
        float subscriptionPriceFloat = Long.valueOf(skuDetails.getIntroductoryPriceAmountMicros() != 0 ? skuDetails.getIntroductoryPriceAmountMicros() : skuDetails.getPriceAmountMicros()).floatValue() / 1000000;

        // Locale.ENGLISH forces a dot decimal separator, giving "4.99" rather than "4,99" on some
        // device locales.
        String price = String.format(Locale.ENGLISH, "%.2f", subscriptionPriceFloat);
        String currencyCode = skuDetails.getPriceCurrencyCode();

        this.price = price;
        this.currencyCode = currencyCode;
        this.itemId = skuDetails.getSku();
    }

    public String getCurrencyCode() {
        return this.currencyCode;
    }

    /**
     * Price and currency code joined by one space, e.g. "4.99 USD".
     */
    public String getFullFormattedPrice() {
        return this.price + " " + this.currencyCode;
    }

    public String getItemId() {
        return itemId;
    }

    public String getPrice() {
        return price;
    }
}
