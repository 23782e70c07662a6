package com.jalnelin.android.repository;

import android.text.TextUtils;

import com.jalnelin.android.model.event.EventContract;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A query on the event table. An empty uuid set means no filter, so every event matches.
 */
class EventSpecification extends AbstractQuerySpecification {

    private Set<String> uuid = new HashSet<>();

    private EventSpecification() {
    }

    static EventSpecification allEvents() {
        return new EventSpecification();
    }

    /**
     * Builds the same unfiltered query as allEvents().
     */
    static EventSpecification allEventsToSend() {
        return new EventSpecification();
    }

    static EventSpecification eventWithIds(Set<String> uuid) {
        EventSpecification eventsByIds = new EventSpecification();
        // Keeps the given set itself, not a copy.
        eventsByIds.setUuid(uuid);
        return eventsByIds;
    }

    private void setUuid(Set<String> uuid) {
        this.uuid = uuid;
    }

    /**
     * Returns the array of columns to select from the entry table
     *
     * @return The array of columns to return
     */
    @Override
    public String[] columns() {
        return EventContract.FeedEntry.ALL_COLUMNS;
    }

    /**
     * Returns the selection of the select query
     *
     * @return filtering conditions
     */
    @Override
    public String getSelection() {
        String selection = null;
        // One placeholder per id: three ids give "uuid IN (?,?,?)". The ids are added to the
        // arguments in the set's iteration order.
        if (!uuid.isEmpty()) {
            selection = "uuid IN (" +
                    TextUtils.join(",", Collections.nCopies(uuid.size(), "?")) + ")";
            args.addAll(uuid);
        }
        return selection;
    }

    /**
     * Returns table name
     *
     * @return table name
     */
    @Override
    public String getTableName() {
        return "event";
    }

    /**
     * Returns select query
     *
     * @return select query
     */
    @Override
    public String selectQuery() {
        return "event";
    }

    /**
     * Returns the sorting order of the Table
     *
     * @return The sort order
     */
    @Override
    public String sort() {

        // Oldest events first.
        return "time ASC";
    }

}
