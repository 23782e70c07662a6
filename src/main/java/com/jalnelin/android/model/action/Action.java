/*
 * Intent actions for daily notifications; the scheduler broadcasts SEND_DAILY_NOTIFICATION.
 */
package com.jalnelin.android.model.action;

public enum Action {
    REMOVE_DAILY_NOTIFICATION,
    SEND_DAILY_NOTIFICATION,
}
