package com.jalnelin.android.service.promo_code;

/**
 * Callback for a promo code request, called with either the parsed response or the exception that
 * failed it.
 */
public interface PromoCodeRequestListener {
    void success(PromoCodeResponse response);
    void failed(Exception e);
}
