/*
 * Hands event sending to the app's scheduler while holding the Context only weakly, so this object
 * does not keep it alive. send() does nothing once the Context has been collected.
 */
package com.jalnelin.android.service.event;

import android.content.Context;

import com.jalnelin.android.infra.scheduler.JalneLinScheduler;

import java.lang.ref.WeakReference;

public class EventsSender {

    private WeakReference<Context> context;

    public EventsSender(Context context) {
        this.context = new WeakReference<>(context);
    }

    public void send() {
        if (context.get() != null) {
            JalneLinScheduler.getInstance().scheduleSendEvents(context.get());
        }
    }
}
