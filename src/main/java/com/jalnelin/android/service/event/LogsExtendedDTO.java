/*
 * Request body for the extended upload. Gson writes the id block, one EventDTO per event with its
 * timestamp, description and item id, and a user_info snapshot. Log order follows the given set's
 * iteration order.
 */
package com.jalnelin.android.service.event;

import android.content.Context;

import com.jalnelin.android.model.event.Event;
import com.jalnelin.android.user.UserDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class LogsExtendedDTO {

    private LogId id;
    private List<EventDTO> logs;
    private UserInfo user_info;

    LogsExtendedDTO(Set<Event> events, UserDetails userDetails, Context context) {

        id = new LogId(userDetails, context);
        logs = new ArrayList<>(events.size());
        user_info = new UserInfo(userDetails, context);
        for(Event event : events) {
            addLogs(event);
        }
    }

    private void addLogs(Event event) {
        logs.add(new EventDTO(event.getTimestamp(), event.getDescription(), event.getItemId()));
    }

}
