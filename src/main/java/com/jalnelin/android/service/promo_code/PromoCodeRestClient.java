/*
 * Retrofit interface for a single GET request whose path is the promo code, resolved against the
 * base URL, with the Firebase id sent as the firebase_id query parameter.
 */
package com.jalnelin.android.service.promo_code;

import androidx.annotation.NonNull;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

interface PromoCodeRestClient {

    @GET("{promo_code}")
    Call<ResponseBody> getUrl(@Path("promo_code") @NonNull String promoCode, @Query("firebase_id") @NonNull String firebase_id);
}
