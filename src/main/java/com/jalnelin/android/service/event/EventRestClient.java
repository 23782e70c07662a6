/*
 * Retrofit interface that posts event batches to two paths, relative to the Retrofit base URL.
 * Each path has one overload per body shape, and the Void calls ignore any response body.
 */
package com.jalnelin.android.service.event;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

interface EventRestClient {

    @POST("log/2.0/skillmentor/")
    Call<Void> logEvents(@Body LogsExtendedDTO logsExtendedDTO);

    @POST("log/2.0/skillmentor/")
    Call<Void> logEvents(@Body LogsSimpleDTO logsSimpleDTO);

    @POST("log/2.0/productivitymentor/")
    Call<Void> logEventsForProductivityMentor(@Body LogsExtendedDTO logsExtendedDTO);

    @POST("log/2.0/productivitymentor/")
    Call<Void> logEventsForProductivityMentor(@Body LogsSimpleDTO logsSimpleDTO);

}
