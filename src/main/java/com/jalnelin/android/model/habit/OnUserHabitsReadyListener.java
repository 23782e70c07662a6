/*
 * Callback interface that hands a UserHabitsWrapper to its implementer.
 */
package com.jalnelin.android.model.habit;

public interface OnUserHabitsReadyListener {
    void onUserHabitsReady(UserHabitsWrapper wrapper);
}
