/*
 * Contract for the swipe dialog's stored state: how often it was shown, when it and the last swipe
 * happened, and whether back was pressed first.
 */
package com.jalnelin.android.model.swipe_dialog;

public interface SwipeDialogRepository {

    boolean getClickedBackBeforeSwipe();

    long getDialogDisplayNumber();

    long getLastDialogShowMillis();

    long getLastUserSwipeMillis();

    void increaseDialogDisplayNumber();

    void setClickedBackBeforeSwipe(boolean clickedBack);

    void setDialogDisplayNumber(long displayNumber);

    void setLastDialogShowMillis(long millis);

    void setLastUserSwipeMillis(long millis);
}
