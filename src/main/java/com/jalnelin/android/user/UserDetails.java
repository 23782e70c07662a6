/*
 * Base for both user-detail variants: the id and first name are loaded from the private
 * "user_auth_data" preferences at construction, and avatar path, current photo, first name and a
 * gallery flag are stored there. Subclasses supply email, display name, photo URL and a new id.
 * Until an id is stored, getId returns the cached field, which stays null until
 * generateUserIdIfNotExists runs.
 */
package com.jalnelin.android.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.base.Optional;

public abstract class UserDetails {

    private String id;
    private String firstName = "";

    UserDetails(Context context) {
        SharedPreferences preferences = getPreferences(context);

        // A null default lets generateUserIdIfNotExists tell a missing id from a stored one.
        id = preferences.getString("user_id", null);
        firstName = preferences.getString("user_first_name", "");
    }

    public abstract Optional<String> getEmail();

    public abstract Optional<String> getDisplayName();

    public abstract String getPhotoUrl();

    public final void generateUserIdIfNotExists(Context context) {

        SharedPreferences preferences = getPreferences(context);

        // With no cached id, the subclass makes one, and it is saved only if non-null, so a null
        // result leaves id null and a later call tries again. Otherwise the id is read back from
        // preferences.
        if (id == null) {
            id = generateUserId();
            if (id != null) {
                preferences.edit().putString("user_id", id).apply();
            }
        } else {
            id = preferences.getString("user_id", "");
        }
    }

    public final String getId() {
        return id;
    }

    protected abstract String generateUserId();

    public void updateUserAvatarPath(Context context, String avatarPath) {

        // A null context or path makes this a no-op, whereas the getters below need a non-null
        // context.
        if (context != null && avatarPath != null) {
            getPreferences(context).edit().putString("user_avatar", avatarPath).apply();
        }
    }

    public String getUserAvatarPath(Context context) {
        return getPreferences(context).getString("user_avatar", "");
    }

    public void updateCurrentPhoto(Context context, String photo) {
        if (context != null && photo != null) {
            getPreferences(context).edit().putString("current_photo", photo).apply();
        }
    }

    public String getCurrentPhoto(Context context) {
        return getPreferences(context).getString("current_photo", "");
    }

    public void updateFirstName(Context context, String firstName) {

        if (context != null && firstName != null) {
            getPreferences(context).edit().putString("user_first_name", firstName).apply();
            // The cached field changes only together with the stored value, so getFirstName
            // matches preferences.
            this.firstName = firstName;
        }
    }

    public String getFirstName() {
        return firstName;
    }

    public void setPhotoFromGalery(Context context, boolean photoFromGalery) {
        if (context != null) {
            getPreferences(context).edit().putBoolean("photo_from_galery", photoFromGalery).apply();
        }
    }

    public boolean getPhotoFromGalery(Context context) {
        return getPreferences(context).getBoolean("photo_from_galery", false);
    }

    /**
     * Every key lives in this one file, so both subclasses read the same stored id and photo
     * values.
     */
    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("user_auth_data", Context.MODE_PRIVATE);
    }

}
