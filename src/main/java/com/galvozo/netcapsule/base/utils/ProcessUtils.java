/*
 * Finds the current process name and compares it with the package name. On API 28 and later the
 * name comes from Application.getProcessName; earlier, it comes from matching this pid among the
 * running app processes.
 */
package com.galvozo.netcapsule.base.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

/**
 * Tells the app's processes apart by name: the main process bears the package name, the core
 * service's process the package name with the suffix ":core".
 */
public class ProcessUtils {
    private static final String SERVICE_PROCESS_SUFFIX = ":core";

    public static boolean isInMainProcess(Context context) {
        return TextUtils.equals(getProcessName(context), context.getPackageName());
    }

    public static boolean isInServiceProcess(Context context) {
        // For package "a.b", only the process "a.b:core" matches.
        return TextUtils.equals(getProcessName(context), context.getPackageName() + SERVICE_PROCESS_SUFFIX);
    }

    private static String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null service or a null process list falls through to null.
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        // A null name makes both checks return false, because TextUtils.equals of null and a
        // non-null string is false.
        return null;
    }
}
