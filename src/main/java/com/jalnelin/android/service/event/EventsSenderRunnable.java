/*
 * Uploads every stored event in one synchronous request and removes the sent events locally once
 * the server accepts them. run() loads the events and, only if there are any, builds a Retrofit
 * client with a Gson converter. sendEvents() then picks the body shape and endpoint, blocks on
 * execute(), deletes the sent events by uuid and records the send time. Because execute() blocks,
 * run() belongs on a background thread. On an HTTP error or an IOException nothing is deleted
 * here.
 */
package com.jalnelin.android.service.event;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnelin.android.MultiProjectUtils;
import com.jalnelin.android.R;
import com.jalnelin.android.model.event.Event;
import com.jalnelin.android.model.event.EventLogger;
import com.jalnelin.android.model.repository.EventRepository;
import com.jalnelin.android.repository.JalneLinRepository;
import com.jalnelin.android.user.UserDetails;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EventsSenderRunnable implements Runnable {

    private final EventRepository eventRepository;
    private final JalneLinRepository jalneLinRepository;
    private final Context context;
    private final UserDetails user;

    public EventsSenderRunnable(EventRepository eventRepository, JalneLinRepository jalneLinRepository, UserDetails user, Context context) {
        this.eventRepository = eventRepository;
        this.jalneLinRepository = jalneLinRepository;
        this.user = user;
        this.context = context;
    }

    /**
     * Turns a failed response into a logged exception. It uses the body text when there is one,
     * otherwise a generic message with the status code, such as "status is 500".
     */
    private void logSendEventsError(ResponseBody errorBody, int statusCode) throws IOException {
        // the body can only be read once
        String errorMessage = errorBody != null ? errorBody.string() : null;
        if(errorMessage == null) {
            EventLogger.logError(new RuntimeException("An error occurred while send events - error is unknown, status is " + statusCode));
        } else {
            EventLogger.logError(new RuntimeException(errorMessage));
        }
    }

    /**
     * Each stored event has a uuid of its own.
     */
    private Set<String> mapUuid(final Set<Event> events) {
        // A HashSet collapses repeated uuids, and an empty input gives an empty set.
        final Set<String> result = new HashSet<>(events.size());

        for(Event event : events) {
            result.add(event.getUuid());
        }

        return result;
    }

    private void sendEvents(final EventRestClient restClient, final Set<Event> events) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("user_auth_data", Context.MODE_PRIVATE);

        Call<Void> call;

        // EXTENDED_LOGS defaults to true, so the extended body with user info is sent unless false
        // was saved. The project name then chooses between the two endpoints.
        if (sharedPreferences.getBoolean("EXTENDED_LOGS", true)) {
            if (MultiProjectUtils.getProjectName(context).equals("_productivitymentor"))
                call = restClient.logEventsForProductivityMentor(new LogsExtendedDTO(events, user, context));
            else
                call = restClient.logEvents(new LogsExtendedDTO(events, user, context));
        } else {
            if (MultiProjectUtils.getProjectName(context).equals("_productivitymentor"))
                call = restClient.logEventsForProductivityMentor(new LogsSimpleDTO(events, user, context));
            else
                call = restClient.logEvents(new LogsSimpleDTO(events, user, context));
        }

        try {
            // execute() performs the request on the calling thread and throws IOException on a
            // network failure, which the catch below handles.
            final Response<Void> response = call.execute();
            if(response.isSuccessful()) {
                // Deletion uses the uuids of this batch only, so it touches just the events that
                // were sent.
                Set<String> uuids = mapUuid(events);
                eventRepository.deleteEventsByUuid(uuids);
                jalneLinRepository.updateLastLogsSendTime();
                EventLogger.debugInfoLog("events send success");
            } else {
                logSendEventsError(response.errorBody(), response.code());
            }
        } catch (IOException e) {
            // A network failure is only debug-logged, and no events are deleted.
            EventLogger.debugErrorLog(e.getMessage());
        }
    }

    @Override
    public void run() {
        final Set<Event> allEvents = eventRepository.getAllEvents();
        // An empty repository skips building the client and sends nothing.
        if(!allEvents.isEmpty()) {
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.api_events_base_url))
                    .addConverterFactory(GsonConverterFactory.create());

            Retrofit retrofit = builder.build();

            final EventRestClient restClient = retrofit.create(EventRestClient.class);

            sendEvents(restClient, allEvents);
        } else {
            EventLogger.debugInfoLog("no events to send");
        }
    }

}
