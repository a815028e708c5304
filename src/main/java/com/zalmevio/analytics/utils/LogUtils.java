/*
 * Debug-only logging for the SDK: every method first calls isDebug, which reads the app config
 * held by SdkHolder, so nothing is logged before the config is set or while its debug flag is off.
 * b and d log at debug level, c at warning level, and e logs a throwable's stack trace at error
 * level.
 */
package com.zalmevio.analytics.utils;

import android.util.Log;

import com.zalmevio.analytics.tracking.AppConfig;
import com.zalmevio.analytics.tracking.SdkHolder;

/**
 * The SDK's log: quiet unless the SDK runs in debug.
 */
public class LogUtils {
    private static final String TAG = "ZalmeVio";

    private static boolean isDebug() {
        AppConfig appConfig = SdkHolder.getSdkManager().getAppConfig();
        return appConfig != null && appConfig.isDebug();
    }

    public static void b(String title, String msg) {
        if (isDebug()) {
            Log.d(TAG, title + ": " + msg);
        }
    }

    public static void c(String msg) {
        c(TAG, msg);
    }

    public static void c(String tag, String msg) {
        if (isDebug()) {
            Log.w(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug()) {
            Log.d(tag, msg);
        }
    }

    public static void e(Throwable throwable) {
        if (isDebug()) {
            Log.e(TAG, Log.getStackTraceString(throwable));
        }
    }
}
