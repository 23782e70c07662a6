/*
 * Base type for analytics events: each one carries a creation time, a random UUID and an optional
 * item id, and subclasses supply the description. getBody serialises the whole object to JSON,
 * subclass fields included, and getFullType gives the class name that EventFactory needs to
 * rebuild it.
 */
package com.jalnelin.android.model.event;

import com.google.gson.Gson;

import java.util.UUID;

public abstract class Event {

    private long timestamp;

    private String uuid;

    private String itemId;

    Event(long timestamp,String uuid) {
        this.timestamp = timestamp;
        // A new random UUID string is generated for every event built through this constructor.
        this.uuid = UUID.randomUUID().toString();
    }

    Event (String uuid) {
        // Stamps the event with the current time in milliseconds.
        this(System.currentTimeMillis(),uuid);
    }

    public abstract String getDescription();

    public final String getBody() {
        // Gson includes the private fields of both the subclass and Event itself.
        return new Gson().toJson(this);
    }

    public final String getFullType() {
        // The fully qualified name is what Class.forName expects when the event is reloaded.
        return this.getClass().getName();
    }

    public String getItemId() {
        return itemId;
    }

    public final String getShortName() {
        return this.getClass().getSimpleName();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUuid() {
        return uuid;
    }

    protected void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
