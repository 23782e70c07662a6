/*
 * Callback for receivers of EventObservable notifications, given the sender and the change type.
 */
package com.jalnelin.android.model.event;

public interface EventObserver {

    void update(EventObservable observable, EventType eventType);
}
