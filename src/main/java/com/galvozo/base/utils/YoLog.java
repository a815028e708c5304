/*
 * Thin static wrappers that pass the tag and message unchanged to android.util.Log at info or
 * error level.
 */
package com.galvozo.base.utils;

import android.util.Log;

/**
 * The base library's log.
 */
public class YoLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
