/*
 * Snapshot of device, app and user details, taken once at construction and serialised by Gson into
 * the extended upload. The version name stays empty if the package lookup fails, and the email
 * falls back to an empty string. user_data always carries the API level, plus the display name and
 * photo URL when they are present.
 */
package com.jalnelin.android.service.event;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.jalnelin.android.model.time.Time;
import com.jalnelin.android.user.UserDetails;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

class UserInfo {
    private String timestamp;
    private String timezone;
    private String device_info;
    private String app_version;
    private long utc_offset;
    private Map<String, String> user_data;
    private String email;

    UserInfo(UserDetails userDetails, Context context) {
        this.timestamp = Time.getActualJsonTime();
        this.timezone = TimeZone.getDefault().getID();
        this.device_info = Build.MODEL;
        this.app_version = "";
        try {
            this.app_version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        this.user_data = new HashMap<>();
        this.email = userDetails.getEmail().or("");
        user_data.put("Android_API", String.valueOf(Build.VERSION.SDK_INT));
        if (userDetails.getDisplayName().isPresent())
            user_data.put("DISPLAY_NAME", userDetails.getDisplayName().or(""));
        if (userDetails.getPhotoUrl() != null)
            user_data.put("PHOTO_URL", userDetails.getPhotoUrl());
        // getOffset returns milliseconds for the current instant, daylight saving included.
        // Integer division by 1000 gives seconds, so 7,200,000 ms becomes 7200.
        utc_offset = TimeZone.getDefault().getOffset(new Date().getTime())/1000;
    }
}
