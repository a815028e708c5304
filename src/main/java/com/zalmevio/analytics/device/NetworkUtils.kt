/*
 * Reads the device's default web user agent and reports whether an active network connection
 * exists. isNetworkConnected checks the ACCESS_NETWORK_STATE permission, gets the
 * ConnectivityManager and delegates to isActiveNetworkConnected, which uses NetworkCapabilities
 * through hasUsableTransport on API 23 and later and NetworkInfo on older versions. Exceptions in
 * either path are caught and turned into an empty string or false.
 */
package com.zalmevio.analytics.device

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.webkit.WebSettings
import android.webkit.WebView
import com.zalmevio.analytics.utils.LogUtils

object NetworkUtils {

    fun getUserAgent(context: Context): String {
        var webView: WebView? = null
        var userAgent = ""
        try {
            // From KITKAT on, the static default user agent is read without creating a view; older
            // versions build a WebView only to read its settings and destroy it afterwards.
            userAgent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebSettings.getDefaultUserAgent(context)
            } else {
                webView = WebView(context)
                webView!!.settings.userAgentString
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
        try {
            webView?.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return userAgent
    }

    @SuppressLint("WrongConstant")
    fun isNetworkConnected(context: Context): Boolean {
        // Without the permission, the method returns false without querying the system.
        val hasPermission = DeviceUtils.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")
        var connected = false
        if (hasPermission) {
            try {
                // "connectivity" is the string value of Context.CONNECTIVITY_SERVICE.
                val cm = context.getSystemService("connectivity") as ConnectivityManager
                connected = isActiveNetworkConnected(cm)
            } catch (e: Exception) {
                LogUtils.e(e)
            }
        }
        return connected
    }

    @SuppressLint("NewApi", "WrongConstant")
    fun hasUsableTransport (capabilities : NetworkCapabilities?) : Boolean {
        // A single listed transport is enough, and a validated network also counts even when none
        // of those transports is reported.
        return capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                || capabilities.hasTransport(7)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                || capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))
    }

    private fun isActiveNetworkConnected(cm: ConnectivityManager?) : Boolean {
        var isConnected = false
        if (cm != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val network = cm.activeNetwork
                if (network != null) {
                    val transports = cm.getNetworkCapabilities(network)
                    // A null active network or null capabilities falls through to the final
                    // return, giving false.
                    if (transports != null) {
                        return hasUsableTransport(transports)
                    }
                }
            } else {
                val info = cm.activeNetworkInfo
                return info != null && info.isConnected
            }
        }
        return isConnected
    }
}
