/*
 * Retrofit interface with three GET endpoints that return the raw response body, which the caller
 * parses itself. Their relative paths resolve against the base URL that the runnable picks from
 * resources.
 */
package com.jalnelin.android.service.content;

import androidx.annotation.NonNull;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

interface BooksRestClient {

    @GET("skillmentor/")
    Call<ResponseBody> getAll(
            @Query("firebase_id") String firebaseId,
            @Query("uuid") String uuid);

    @GET("productivitymentor/")
    Call<ResponseBody> getAllForProductivityMentor(
            @Query("firebase_id") String firebaseId,
            @Query("uuid") String uuid);

    @GET("categories/")
    Call<ResponseBody> getCategories(
            @Query("firebase_id") @NonNull String firebaseId);
}
