/*
 * Reads build and package facts. The channel and the debug flag come from the TahitiApplication
 * instance; the package and version names come from the Context and its PackageManager.
 */
package com.galvozo.netcapsule.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.galvozo.tahiti.TahitiApplication;

public class BuildConfigUtils {
    public static String getCnl(Context context) {
        // The cast throws ClassCastException if the application object is not a TahitiApplication;
        // getDebug has the same requirement.
        return ((TahitiApplication) context.getApplicationContext()).getCnl();
    }

    public static boolean getDebug(Context context) {
        return ((TahitiApplication) context.getApplicationContext()).getDebug();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * "" when the package can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 ask for no extra package details; only versionName is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
