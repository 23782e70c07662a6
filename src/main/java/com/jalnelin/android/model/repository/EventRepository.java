package com.jalnelin.android.model.repository;

import com.jalnelin.android.model.event.Event;

import java.util.Set;

/**
 * The logged events waiting to be sent.
 */
public interface EventRepository {

    void deleteEventsByUuid(Set<String> ids);

    Set<Event> getAllEvents();

    Set<Event> getAllEventsById(Set<String> uuid);

    void logEvent(Event event);
}
