/*
 * The kinds of change passed to EventObserver.update; it has one constant.
 */
package com.jalnelin.android.model.event;

public enum EventType {
    PREMIUM_TIME_EXPIRATION_UPDATED
}
