/*
 * Keeps swipe dialog state in SharedPreferences: whether back was pressed before a swipe, how many
 * times the dialog was shown, and the last show and swipe times in milliseconds. Getters fall back
 * to false or 0 when nothing is stored, and setters write through apply().
 */
package com.jalnelin.android.repository;

import android.content.SharedPreferences;

import com.jalnelin.android.model.swipe_dialog.SwipeDialogRepository;

public class SwipeDialogRepositoryImpl implements SwipeDialogRepository {

    /**
     * These strings are the keys stored in the preferences file, so renaming one leaves values
     * saved under the old name unread.
     */
    private static String clickedBackBeforeSwipeKey = "clickedBackBeforeSwipe";
    private static String dialogDisplayNumberKey = "dialogDisplayNumber";
    private static String lastDialogShowMillisKey = "lastDialogShowMillis";
    private static String lastUserSwipeMillisKey = "lastUserSwipeMillis";


    private SharedPreferences sharedPreferences;

    SwipeDialogRepositoryImpl(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    public boolean getClickedBackBeforeSwipe() {
        return sharedPreferences.getBoolean(clickedBackBeforeSwipeKey, false);
    }

    @Override
    public long getDialogDisplayNumber() {
        return sharedPreferences.getLong(dialogDisplayNumberKey, 0);
    }

    @Override
    public long getLastDialogShowMillis() {
        return sharedPreferences.getLong(lastDialogShowMillisKey, 0);
    }


    @Override
    public long getLastUserSwipeMillis() {
        return sharedPreferences.getLong(lastUserSwipeMillisKey, 0);
    }

    @Override
    public void increaseDialogDisplayNumber() {
        // Read-then-write rather than an atomic increment: with 2 stored, this writes 3. apply()
        // updates the in-memory values at once, so a second increment made right after the first
        // still reads 3 and writes 4.
        long currentDisplays = getDialogDisplayNumber();
        setDialogDisplayNumber(currentDisplays + 1);
    }

    @Override
    public void setClickedBackBeforeSwipe(boolean clickedBack) {
        sharedPreferences.edit()
                .putBoolean(clickedBackBeforeSwipeKey, clickedBack)
                .apply();
    }

    @Override
    public void setDialogDisplayNumber(long displayNumber) {
        sharedPreferences.edit()
                .putLong(dialogDisplayNumberKey, displayNumber)
                .apply();
    }

    @Override
    public void setLastDialogShowMillis(long millis) {
        sharedPreferences.edit()
                .putLong(lastDialogShowMillisKey, millis)
                .apply();
    }

    @Override
    public void setLastUserSwipeMillis(long millis) {
        sharedPreferences.edit()
                .putLong(lastUserSwipeMillisKey, millis)
                .apply();
    }
}
