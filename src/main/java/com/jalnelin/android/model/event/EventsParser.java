/*
 * Turns event rows from a Cursor into Event objects through EventFactory, keeping row order and
 * dropping rows that load as EmptyEvent.
 */
package com.jalnelin.android.model.event;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.jalnelin.android.repository.ResultParser;

import java.util.LinkedHashSet;
import java.util.Set;

public class EventsParser implements ResultParser<Event>{

    @Override
    @NonNull
    public Set<Event> parse(Cursor cursor) {
        Set<Event> events = new LinkedHashSet<>();

        // Reads from the cursor's current position to its end and leaves the cursor open; the
        // LinkedHashSet keeps insertion order and drops duplicates by Event equality.
        while (cursor.moveToNext()) {
            String message = cursor.getString(cursor.getColumnIndex(EventContract.FeedEntry.COLUMN_NAME_MESSAGE));
            String type = cursor.getString(cursor.getColumnIndex(EventContract.FeedEntry.COLUMN_NAME_TYPE));
            Event event = EventFactory.loadEvent(message, type);
            if (!(event instanceof EmptyEvent)) {
                events.add(event);
            }
        }
        return events;
    }
}
