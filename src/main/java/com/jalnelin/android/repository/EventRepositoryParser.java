/*
 * Maps an Event's body, timestamp, full type and uuid to the event table's message, time, type and
 * uuid columns.
 */
package com.jalnelin.android.repository;

import android.content.ContentValues;

import com.jalnelin.android.model.event.Event;

class EventRepositoryParser {

    ContentValues getEventContentValues(Event event) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("message", event.getBody());
        // The time column is what EventSpecification sorts on, in ascending order.
        contentValues.put("time", event.getTimestamp());
        contentValues.put("type", event.getFullType());
        contentValues.put("uuid", event.getUuid());
        return contentValues;
    }

}
