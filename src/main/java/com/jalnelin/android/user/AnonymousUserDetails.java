/*
 * Supplies details for a user who is not signed in: email and display name are absent and the
 * photo URL is null. The id comes from a device UUID, which the base class stores once it is
 * generated.
 */
package com.jalnelin.android.user;

import android.content.Context;

import com.google.common.base.Optional;
import com.jalnelin.android.activity.authorization.DeviceUuidFactory;

class AnonymousUserDetails extends UserDetails {

    private Context mContext;

    AnonymousUserDetails(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Optional<String> getEmail() {
        return Optional.absent();
    }

    @Override
    public Optional<String> getDisplayName() {
        return Optional.absent();
    }

    @Override
    public String getPhotoUrl() {
        return null;
    }

    @Override
    protected String generateUserId() {
        return new DeviceUuidFactory(mContext).getDeviceUuid().toString();
    }
}
