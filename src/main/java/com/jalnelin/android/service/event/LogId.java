/*
 * Identity block that Gson writes into every upload under these field names. It holds the
 * signed-in Firebase user's uid, or an empty string when nobody is signed in, the
 * DeviceUuidFactory device uuid, and a string resource.
 */
package com.jalnelin.android.service.event;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.jalnelin.android.R;
import com.jalnelin.android.activity.authorization.DeviceUuidFactory;
import com.jalnelin.android.user.UserDetails;

public class LogId {
    private String firebase_id;
    private String uuid;
    private String secret_key;

    public LogId(UserDetails userDetails, Context context) {

        if(FirebaseAuth.getInstance().getCurrentUser() != null)
            firebase_id = FirebaseAuth.getInstance().getCurrentUser().getUid();
        else
            firebase_id = "";
        uuid = new DeviceUuidFactory(context).getDeviceUuid().toString();
        secret_key = context.getString(R.string.secret_key);
    }
}
