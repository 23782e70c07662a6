/*
 * Stores and reads events in the SQLite event table through DBHelper. Lookups and deletes use
 * EventSpecification, and rows come back parsed by EventsParser. New events are turned into
 * ContentValues by EventRepositoryParser. Deletes are split into batches so that each IN list
 * stays at 100 placeholders or fewer.
 */
package com.jalnelin.android.repository;

import android.content.ContentValues;

import androidx.annotation.NonNull;

import com.jalnelin.android.model.event.Event;
import com.jalnelin.android.model.event.EventsParser;
import com.jalnelin.android.model.repository.EventRepository;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class EventRepositoryImpl extends AbstractRepository implements EventRepository {

    private EventRepositoryParser eventRepositoryParser;

    EventRepositoryImpl(@NonNull DBHelper dbHelper, @NonNull EventRepositoryParser eventRepositoryParser) {
        super(dbHelper);
        this.eventRepositoryParser = eventRepositoryParser;
    }

    @Override
    public void deleteEventsByUuid(Set<String> ids) {
        Iterator<String> iterator = ids.iterator();
        Set<String> set = new HashSet<>(100);

        // For example, 250 ids delete batches of 100 at i = 99 and i = 199, and the remaining 50
        // are deleted after the loop.
        for (int i = 0; i < ids.size(); i++) {
            set.add(iterator.next());
            if ((i % 100) == 99) {
                dbHelper.delete(EventSpecification.eventWithIds(set));
                set = new HashSet<>(100);
            }
        }
        // This guard matters: an empty set gives EventSpecification no selection, and a delete
        // with no selection would remove every event.
        if (!set.isEmpty()) dbHelper.delete(EventSpecification.eventWithIds(set));
    }

    @Override
    public Set<Event> getAllEvents() {
        return dbHelper.query(EventSpecification.allEvents(), new EventsParser());
    }

    @Override
    public Set<Event> getAllEventsById(Set<String> uuid) {
        // An empty uuid set produces no selection, so every event is returned.
        return dbHelper.query(EventSpecification.eventWithIds(uuid), new EventsParser());
    }

    @Override
    public void logEvent(Event event) {
        ContentValues contentValues = eventRepositoryParser.getEventContentValues(event);
        // The table name must match EventSpecification.getTableName().
        dbHelper.getWritableDatabase().insert("event", null, contentValues);
    }

}
