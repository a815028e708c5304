/*
 * Keeps two counters, app opens and main-activity openings, in the store shared by all the app's
 * processes. Each log call reads the stored value, adds one and writes it back.
 */
package com.galvozo.netcapsule.behavior;

import android.content.Context;

import com.galvozo.base.vstore.VstoreManager;

/**
 * Counts of what the user did, kept in VstoreManager.
 */
public class BehaviorUtils {
    private static final String KEY_APP_OPEN_COUNT = "key_behavior_app_open_count";
    private static final String KEY_MAIN_ACTIVITY_OPENING_COUNT = "key_behavior_main_activity_opening_count";

    public static void logAppOpenCount(Context context) {
        increase(context, KEY_APP_OPEN_COUNT);
    }

    public static int getAppOpenCount(Context context) {
        // true picks the multi-process store, so counts logged in any app process add up in one
        // place.
        return VstoreManager.getInstance(context).decode(true, KEY_APP_OPEN_COUNT, 0);
    }

    public static void logMainActivityOpeningCount(Context context) {
        increase(context, KEY_MAIN_ACTIVITY_OPENING_COUNT);
    }

    public static int getMainActivityOpeningCount(Context context) {
        return VstoreManager.getInstance(context).decode(true, KEY_MAIN_ACTIVITY_OPENING_COUNT, 0);
    }

    private static void increase(Context context, String key) {
        VstoreManager vstoreManager = VstoreManager.getInstance(context);
        // A missing key reads as 0, so the first call stores 1; VstoreManager keeps the value as a
        // long and reads it back as an int.
        vstoreManager.encode(true, key, vstoreManager.decode(true, key, 0) + 1);
    }
}
