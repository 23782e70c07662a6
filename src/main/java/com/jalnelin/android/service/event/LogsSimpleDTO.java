/*
 * Request body for the simple upload. It has the same id block and EventDTO list as the extended
 * body but no user_info. An empty set gives an empty logs list.
 */
package com.jalnelin.android.service.event;

import android.content.Context;

import com.jalnelin.android.model.event.Event;
import com.jalnelin.android.user.UserDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class LogsSimpleDTO {

    private LogId id;
    private List<EventDTO> logs;

    LogsSimpleDTO(Set<Event> events, UserDetails userDetails, Context context) {

        id = new LogId(userDetails, context);
        logs = new ArrayList<>(events.size());
        for(Event event : events) {
            addLogs(event);
        }
    }

    private void addLogs(Event event) {
        logs.add(new EventDTO(event.getTimestamp(), event.getDescription(), event.getItemId()));
    }

}
