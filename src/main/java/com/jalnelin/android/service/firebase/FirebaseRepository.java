/*
 * Stores one boolean in the given SharedPreferences: whether the premium expiration is synced. It
 * reads true until a value is saved, and apply() writes asynchronously.
 */
package com.jalnelin.android.service.firebase;

import android.content.SharedPreferences;

public class FirebaseRepository {
    private SharedPreferences sharedPreferences;

    public FirebaseRepository(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    public boolean isPremiumExpirationSynced() {
        return sharedPreferences.getBoolean("is_premium_expiration_sync", true);
    }

    public void setIsPremiumExporationSynced(boolean value) {
        sharedPreferences.edit().putBoolean("is_premium_expiration_sync", value).apply();
    }
}
