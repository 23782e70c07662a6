/*
 * Gson-serialised form of one log entry. Its field names become the JSON keys, and item_id stays
 * null when the two-argument constructor is used.
 */
package com.jalnelin.android.service.event;

class EventDTO {

    private long timestamp;
    private String msg;
    private String item_id;

    public EventDTO(long timestamp, String msg) {
        this(timestamp, msg, null);
    }

    public EventDTO(long timestamp, String msg, String item_id) {
        this.timestamp = timestamp;
        this.msg = msg;
        this.item_id = item_id;
    }
}
