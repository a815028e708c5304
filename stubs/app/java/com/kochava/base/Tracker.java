/*
 * Stand-in for the Kochava tracker (com.kochava.base:tracker), which the registry here does not
 * serve. Only the members the app calls: configure keeps the app GUID, and getDeviceId gives an
 * id made once and kept in the app's preferences.
 */
package com.kochava.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class Tracker {
    private static Context sContext;
    private static String sAppGuid;

    private Tracker() {
    }

    public static void configure(Configuration configuration) {
        sContext = configuration.mContext;
        sAppGuid = configuration.mAppGuid;
    }

    /**
     * Empty until configure has run.
     */
    public static String getDeviceId() {
        if (sContext == null) {
            return "";
        }
        SharedPreferences preferences = sContext.getSharedPreferences("kochava_tracker", Context.MODE_PRIVATE);
        String deviceId = preferences.getString("device_id", null);
        if (deviceId == null) {
            deviceId = "KA" + UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("device_id", deviceId).apply();
        }
        return deviceId;
    }

    public static final class Configuration {
        private final Context mContext;
        private String mAppGuid;

        public Configuration(Context context) {
            mContext = context.getApplicationContext();
        }

        public Configuration setAppGuid(String appGuid) {
            mAppGuid = appGuid;
            return this;
        }
    }
}
