/*
 * Builds the EventLogger from its Android and analytics dependencies, and restores stored events
 * from their JSON body and class name. loadEvent reverses Event.getBody and getFullType, and falls
 * back to an EmptyEvent so that a bad stored row yields an event instead of an exception.
 */
package com.jalnelin.android.model.event;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jalnelin.android.infra.appsflyer.AppsFlyerEventWrapper;
import com.jalnelin.android.repository.RepositoryFactory;
import com.jalnelin.android.service.event.EventsSender;

public class EventFactory {

    public static EventLogger createEventLogger(Context context) {
        // Each call builds a new EventLogger with its own wrapper and sender, while Firebase
        // Analytics comes from its shared instance.
        return new EventLogger(new AppsFlyerEventWrapper(context),
                RepositoryFactory.getEventRepository(context),
                new EventsSender(context),
                FirebaseAnalytics.getInstance(context));
    }

    static Event loadEvent(String body, String type) {
        Event event;
        try {
            // type must be a fully qualified class name, as produced by Event.getFullType.
            event = (Event) new Gson().fromJson(body, Class.forName(type));
        } catch (ClassNotFoundException | java.lang.IllegalStateException | JsonParseException e) {
            EventLogger.logError(new RuntimeException("Create event error. body = " + body, e));
            event = new EmptyEvent(e.getMessage(),"");
        }
        return event;
    }
}
