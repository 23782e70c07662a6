/*
 * Immutable result of a promo code lookup: a status string, a message, an optional one-year price
 * code and a trial day count. The constructor is package-private, so only code in this package
 * builds it.
 */
package com.jalnelin.android.service.promo_code;

import androidx.annotation.Nullable;

public class PromoCodeResponse {

    private String status;
    private String message;
    @Nullable
    private String priceCode;
    private long freeDaysOfTrial;

    PromoCodeResponse(String status, String message, @Nullable String priceCode, long freeDaysOfTrial) {
        this.status = status;
        this.message = message;
        this.priceCode = priceCode;
        this.freeDaysOfTrial = freeDaysOfTrial;
    }

    public long getFreeDaysOfTrial() {
        return freeDaysOfTrial;
    }

    public String getMessage() {
        return message;
    }

    @Nullable
    public String getPriceCode() {
        return priceCode;
    }

    /**
     * True only when status is exactly "OK". Status must be non-null, which the getString parsing
     * in PromoCodeRunnable ensures.
     */
    public boolean isSuccesful() {
        return status.equals("OK");
    }
}
