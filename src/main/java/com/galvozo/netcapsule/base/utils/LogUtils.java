package com.galvozo.netcapsule.base.utils;

import android.content.Context;
import android.util.Log;

/**
 * The app's log. Info lines are written only when init was given debug = true; errors and
 * exceptions always.
 */
public class LogUtils {
    private static boolean sDebug = false;

    public static void init(Context context, boolean debug) {
        sDebug = debug;
    }

    public static void i(String tag, String msg) {
        if (sDebug) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logException(Throwable throwable) {
        Log.e("LogUtils", Log.getStackTraceString(throwable));
    }
}
