/*
 * Reads the app's version code, version name and process name for a given context. Each reader
 * returns a fixed fallback (-1 or an empty string) for a null context, and logs and returns that
 * same fallback if the lookup throws, so callers cannot tell a missing context from a failed
 * lookup.
 */
package com.zalmevio.analytics.device

import android.content.Context
import com.zalmevio.analytics.utils.LogUtils

/**
 * Description：APP 相关的工具类
 */
object AppUtils {

    /**
     * 获取应用程序版本号
     */
    fun getVersionCode(context: Context?): Int {
        if (context == null) {
            return -1
        }
        try {
            val packageManager = context.packageManager
            // Flag 0 asks for no extra package data; only the basic version fields are read.
            val packageInfo =
                packageManager.getPackageInfo(context.packageName, 0)
            return packageInfo.versionCode
        } catch (e: Exception) {
            LogUtils.e(e)
        }
        return -1
    }

    /**
     * 获取应用程序版本名称
     */
    fun getVersionName(context: Context?): String {
        if (context == null) {
            return ""
        }
        try {
            val packageManager = context.packageManager
            val packageInfo =
                packageManager.getPackageInfo(context.packageName, 0)
            // versionName may be null in PackageInfo, so it is mapped to an empty string.
            return packageInfo.versionName ?: ""
        } catch (e: Exception) {
            LogUtils.e(e)
        }
        return ""
    }

    /**
     * 获取进程名称
     */
    fun getProcessName(context: Context?): String {
        if (context == null) {
            return ""
        }
        try {
            // The process name comes from the application info, which normally equals the package
            // name unless the manifest sets another one.
            val appInfo = context.applicationContext.applicationInfo
            return appInfo.processName
        } catch (e: Exception) {
            LogUtils.e(e)
        }
        return ""
    }

}
