package com.jalnelin.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.jalnelin.productivitymentor.BuildConfig;

/**
 * The app is built for several projects (flavours). The project's name is "_" followed by the
 * flavour's package, e.g. "_productivitymentor"; per-project resources are looked up by name.
 */
public class MultiProjectUtils {

    public static String getProjectName(Context context) {
        String flavourPackage = BuildConfig.class.getPackage().getName();
        return "_" + flavourPackage.substring(flavourPackage.lastIndexOf('.') + 1);
    }

    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Returns 0 when no string has that name.
     */
    public static int getStringResourcesForId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getDrawableResourcesForId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
