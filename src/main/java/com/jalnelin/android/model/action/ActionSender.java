/*
 * Callback contract for code that handles or forwards an Action value.
 */
package com.jalnelin.android.model.action;

public interface ActionSender {
    void sendAction(Action action);
}
