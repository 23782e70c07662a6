/*
 * Looks up a promo code on a remote service for the signed-in Firebase user and reports the
 * outcome to an optional listener. run does nothing when no user is signed in. Otherwise request
 * builds a Retrofit client from a resource URL and executes the call synchronously on the calling
 * thread. It then parses the JSON body into a PromoCodeResponse and calls success. Any network,
 * HTTP, empty-body or parse error is logged and passed to failed.
 */
package com.jalnelin.android.service.promo_code;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.jalnelin.android.R;
import com.jalnelin.android.model.event.EventLogger;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PromoCodeRunnable implements Runnable {

    private String promoCode;
    private Context context;
    /**
     * May be null; each notify method checks for null before calling it.
     */
    @Nullable
    private PromoCodeRequestListener listener;

    public PromoCodeRunnable(@NonNull Context context, @NonNull String promoCode, PromoCodeRequestListener listener) {
        this.context = context;
        this.promoCode = promoCode;
        this.listener = listener;

    }

    /**
     * Builds a new Retrofit instance for each request. The ResponseBody is returned raw and parsed
     * with org.json, not Gson.
     */
    private PromoCodeRestClient createRestClient() {
        String url = context.getResources().getString(R.string.api_promo_code_url);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(PromoCodeRestClient.class);
    }

    /**
     * status and msg are required, and a missing one throws JSONException. 1year_price_code falls
     * back to null and free_trial to 0. For {"status":"OK","msg":"ok","free_trial":14}, the result
     * has no price code and 14 trial days.
     */
    private PromoCodeResponse mapResponse(String body) throws JSONException {
        JSONObject jsonObject = new JSONObject(body);

        return new PromoCodeResponse(
                jsonObject.getString("status"),
                jsonObject.getString("msg"),
                jsonObject.optString("1year_price_code", null),
                jsonObject.optInt("free_trial", 0)
        );
    }

    private void notifyListenerFailure(Exception e) {
        if (listener !=null) {
            this.listener.failed(e);
        }
    }

    private void notifyListenerSuccess(PromoCodeResponse response) {
        if (listener !=null) {
            this.listener.success(response);
        }
    }

    /**
     * Executes synchronously, so it must run off the Android main thread, where network calls are
     * not allowed.
     */
    private void request(@NonNull String firebaseId) {
        Call<ResponseBody> call = createRestClient().getUrl(promoCode, firebaseId);

        try {
            Response<ResponseBody> response = call.execute();
            // Non-2xx codes and empty bodies are thrown as RuntimeException, so they take the same
            // catch path as I/O and parse errors.
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    String responseBody = response.body().string();
                    PromoCodeResponse promoCodeResponse  = mapResponse(responseBody);
                    notifyListenerSuccess(promoCodeResponse);
                } else {
                    throw new RuntimeException("Body of the response is null.");
                }
            } else {
                throw new RuntimeException("Response failed with code " + response.code());
            }

        } catch (IOException | RuntimeException | JSONException e) {
            // success is called inside the try, so a RuntimeException thrown by the listener's
            // success callback is also logged and reported through failed.
            EventLogger.logError(e);
            notifyListenerFailure(e);
        }

    }

    @Override
    public void run() {

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (user !=null) {
            request(user.getUid());
        }
    }
}
