/*
 * Counts down a span of time in whole seconds as a TimerTask and reports each tick to the main
 * thread through a Handler. The constructor splits the starting milliseconds into hours, minutes
 * and seconds. Each run() call either takes one second off that state or, when everything is
 * already zero, marks the count done. It then posts a message whose arg1 carries the update code
 * or the done code. After posting the done message the task cancels itself, and the getters format
 * the current values for display.
 */
package com.jalnelin.android.activity.habit_summary;

import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

class TimeLeftTillNextHabits extends TimerTask {
    private static final int ONE_HOUR_SECONDS = 60 * 60;
    private static final int ONE_MINUTE_SECONDS = 60;
    /**
     * Codes placed in Message.arg1 so the receiving Handler can tell a finished countdown from an
     * ordinary per-second update.
     */
    static final int TIME_FOR_NEXT_HABITS     = 2000;
    static final int UPDATE_TIME_LEFT_TILL_NEXT_DAY = 1000;

    private Handler mainThreadHandler;

    private Integer hours;
    private Integer minutes;
    private Integer seconds;

    /**
     * Set only when run() is called with hours, minutes and seconds all at zero.
     */
    private boolean isCountingDone;

    TimeLeftTillNextHabits(Handler mainThreadHandler, long millisecondsTillNextHabits) {
        this.mainThreadHandler = mainThreadHandler;

        int secondsTillNextHabits = (int)millisecondsTillNextHabits / 1000;

        // Example: 3 725 000 ms gives 3725 s, so hours = 1, minutes = (3725 - 3600) / 60 = 2 and
        // seconds = 3725 - 3600 - 120 = 5.
        hours   = (secondsTillNextHabits >= ONE_HOUR_SECONDS)
                  ? secondsTillNextHabits / ONE_HOUR_SECONDS
                  : 0;
        minutes = (secondsTillNextHabits - hours * ONE_HOUR_SECONDS) >= ONE_MINUTE_SECONDS
                  ? (secondsTillNextHabits - hours * ONE_HOUR_SECONDS) / ONE_MINUTE_SECONDS
                  : 0;
        seconds = secondsTillNextHabits - hours * ONE_HOUR_SECONDS - minutes * ONE_MINUTE_SECONDS;
    }

    /**
     * Borrows like a clock: 1:00:00 becomes 0:59:59, and 0:05:00 becomes 0:04:59. At 0:00:00
     * nothing changes except the done flag.
     */
    private void countDown() {
        if (seconds.equals(0)) {
            if (minutes.equals(0)) {
                if (hours.equals(0)) {
                    isCountingDone = true;
                } else {
                    hours -= 1;
                    minutes = 59;
                    seconds = 59;
                }
            } else {
                minutes -= 1;
                seconds = 59;
            }
        } else {
            seconds -= 1;
        }
    }

    private void sendCountingDoneMessage() {
        Message msg = new Message();

        msg.arg1 = TIME_FOR_NEXT_HABITS;

        mainThreadHandler.sendMessage(msg);
        // Stops further executions of this task, so the done message is posted once.
        this.cancel();
    }

    private void sendTimeUpdatedMessage() {
        Message msg = new Message();

        msg.arg1 = UPDATE_TIME_LEFT_TILL_NEXT_DAY;

        mainThreadHandler.sendMessage(msg);
    }

    /** Getters. */
    String getHours() { return String.valueOf(hours); }
    /**
     * Pads to two digits for display, so 5 gives "05" and 12 gives "12". Hours are not padded.
     */
    String getMinutes() {
        String prefix = minutes > 9 ? "" : "0";

        return prefix + minutes;
    }
    String getSeconds() {
        String prefix = seconds > 9 ? "" : "0";

        return prefix + seconds;
    }

    /** Implementation of Runnable interface. */
    @Override
    public void run() {
        countDown();

        if (isCountingDone) {
            sendCountingDoneMessage();
        } else {
            sendTimeUpdatedMessage();
        }
    }
}
