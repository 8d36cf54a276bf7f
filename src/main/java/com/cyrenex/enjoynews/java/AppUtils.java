/*
 * Static helper for the running app's own package info; the private constructor keeps it from
 * being instantiated.
 */
package com.cyrenex.enjoynews.java;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppUtils {

    private AppUtils() {
    }

    /**
     * The versionName of the installed app, or an empty string if the package manager doesn't
     * know it.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // The lookup failure ends here, so callers get an empty string in place of the
            // exception.
            return "";
        }
    }
}
