/*
 * Receives remote changes: premium expiration in milliseconds and the raw userHabits list.
 */
package com.jalnelin.android.service.firebase;

import java.util.ArrayList;

public interface OnRemoteValueChange {

    void onPremiumExpirationChange(Long value);
    void onUserDataChange(ArrayList value);
}
