/*
 * Turns each Action into a system broadcast whose intent action is the Action's name(), sent
 * through the Context given at construction.
 */
package com.jalnelin.android.user;

import android.content.Context;
import android.content.Intent;

import com.jalnelin.android.model.action.Action;
import com.jalnelin.android.model.action.ActionSender;

class ActionSenderImpl implements ActionSender {

    private Context context;

    public ActionSenderImpl(Context context) {
        this.context = context;
    }

    @Override
    public void sendAction(Action action) {
        // Only the name is sent, with no extras, so receivers must filter on that exact string.
        context.sendBroadcast(new Intent(action.name()));
    }
}
