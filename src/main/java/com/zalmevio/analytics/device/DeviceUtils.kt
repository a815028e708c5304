/*
 * Collects device descriptors for analytics: brand, manufacturer, model, OS version, screen size,
 * locale, mobile country and network codes, Android ID, a generated identity id and a runtime
 * permission check. Every member reads Build, system services or resources on each call and keeps
 * no cache. The one exception is getOrCreateId, which writes a new id into the IdentityInfo it is
 * given. Screen size is reported for the natural orientation: rotation picks which measured side
 * is width and which is height.
 */
package com.zalmevio.analytics.device

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.Surface
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.zalmevio.analytics.data.IdentityInfo
import com.zalmevio.analytics.utils.LogUtils
import java.util.Locale
import java.util.UUID

/**
 * Description：设备相关
 */

object DeviceUtils {

    /**
     * 设备品牌
     */
    fun getBrand(): String{
        var brand = Build.BRAND
        if (!TextUtils.isEmpty(brand)) {
            // The predicate `it <= ' '` strips spaces and also all control characters from both
            // ends.
            brand = brand.trim { it <= ' ' }
        }else{
            brand = "UNKNOWN"
        }
        return brand
    }

    fun getManufacturer(): String{
        // A null manufacturer becomes "UNKNOWN" before the list match, so the loop below still
        // runs on it harmlessly.
        var manufacturer = Build.MANUFACTURER?.trim { it <= ' ' } ?: "UNKNOWN"
        try {
            if (!TextUtils.isEmpty(manufacturer))
                // A case-insensitive match swaps in the list's own spelling, e.g. "Huawei" becomes
                // "HUAWEI" and "VIVO" becomes "vivo"; unlisted names are kept as reported.
                for (item in romBrands) {
                    if (item.equals(manufacturer, ignoreCase = true)) {
                        manufacturer = item
                        break
                    }
                }
        } catch (e: Exception) {
            LogUtils.e(e)
        }
        return manufacturer
    }

    fun getModel(): String{
        var model = Build.MODEL
        if (!TextUtils.isEmpty(model)) {
            model = model.trim { it <= ' ' }
        }else{
            model = "UNKNOWN"
        }
        return model
    }

    /**
     * 系统版本号
     */
    fun getOsVersion(): String{
        return  Build.VERSION.RELEASE ?: "UNKNOWN"
    }

    fun getMobileNetworkCode(context: Context): String {
        val manager = context
            .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // networkOperator is the MCC followed by the MNC as digits, e.g. "310260".
        val operator = manager.networkOperator
        return if (!TextUtils.isEmpty(operator)) {
            // Everything after the first three digits is the MNC, e.g. "310260" gives "260".
            operator.substring(3)
        } else ""
    }

    fun getScreenSize(context: Context): IntArray {
        // Stays 0×0 if measuring throws and no resources are available.
        val screenResolution =
            intArrayOf(0, 0)
        try {
            val manager =
                context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = manager.defaultDisplay
            // Rotation is read once and used for both sides so width and height stay consistent.
            val orientation: Int = display.rotation
            val point = Point()
            if (Build.VERSION.SDK_INT >= 17) {
                // getRealSize includes the area taken by system bars, unlike getSize on the next
                // branch.
                display.getRealSize(point)
                screenResolution[0] = selectWidth(
                    orientation,
                    point.x,
                    point.y
                )
                screenResolution[1] = selectHeight(
                    orientation,
                    point.x,
                    point.y
                )
            } else if (Build.VERSION.SDK_INT >= 13) {
                display.getSize(point)
                screenResolution[0] = selectWidth(
                    orientation,
                    point.x,
                    point.y
                )
                screenResolution[1] = selectHeight(
                    orientation,
                    point.x,
                    point.y
                )
            } else {
                // Oldest path uses the display's own width and height, with the same rotation
                // swap.
                screenResolution[0] = selectWidth(
                    orientation,
                    display.width,
                    display.height
                )
                screenResolution[1] = selectHeight(
                    orientation,
                    display.width,
                    display.height
                )
            }
        } catch (e: Exception) {
            // Fallback metrics bypass selectWidth/selectHeight, so here the sizes follow the
            // current orientation, not the natural one.
            if (context.resources != null) {
                val dm = context.resources.displayMetrics
                screenResolution[0] = dm.widthPixels
                screenResolution[1] = dm.heightPixels
            }
        }
        return screenResolution
    }

    /**
     * 应用当前语言
     */
    fun getLanguage2(): String{
        // Returns the language code of the default JVM locale, e.g. "en", regardless of any
        // context configuration.
        val language = Locale.getDefault().language
        return language
    }

    fun getCountry2(context: Context): String{

        // The check is strictly greater than N, so API 24 itself still takes the deprecated locale
        // field; locales[0] is the primary locale.
        return  if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            context.resources.configuration.locales[0].country
        } else {
            context.resources.configuration.locale.country
        }
    }

    fun getMobileCountryCode(context: Context): String {
        val manager = context
            .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val operator = manager.networkOperator
        return if (!TextUtils.isEmpty(operator)) {
            // The first three digits are the MCC, e.g. "310260" gives "310".
            operator.substring(0, 3)
        } else ""
    }

    fun getOrCreateId(identity: IdentityInfo?): String {
        // True for a null identity as well; then a fresh id is generated but cannot be stored, so
        // each such call returns a different value.
        if (identity?.id.isNullOrEmpty()) {
            // A random UUID without hyphens: 32 hex characters.
            val uuid = UUID.randomUUID().toString().replace("-", "")
            identity?.id = uuid
            return uuid
        }
        // Reached only with a non-null identity that already holds a non-empty id.
        return identity?.id ?: ""
    }

    /**
     * 获取android id
     */
    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context): String {
        return try {
            Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )
        } catch (e: Exception) {
            LogUtils.e(e)
            ""
        }
    }

    fun hasPermission(context: Context, permission: String): Boolean {
        // Looks up the legacy support ContextCompat by name first, falling back to the AndroidX
        // class referenced directly.
        var permissionManager: Class<*>? = null
        try {
            permissionManager = Class.forName("android.support.v4.content.ContextCompat")
        } catch (ignored: Exception) {
        }

        // try using AndroidX
        if (permissionManager == null) {
            try {
                permissionManager = ContextCompat::class.java
            } catch (ignored: Exception) {
            }
        }
        if (permissionManager == null) {
            // No support v4 or AndroidX dependency
            return true
        }
        try {
            // checkSelfPermission is static, so it is invoked with a null receiver.
            val method = permissionManager.getMethod(
                "checkSelfPermission",
                Context::class.java,
                String::class.java
            )
            val res = method.invoke(
                null,
                context,
                permission
            ) as Int
            // On denial, a hint naming the manifest entry is logged and false is returned.
            if (res != PackageManager.PERMISSION_GRANTED) {
                LogUtils.d(
                    "DeviceUtils",
                    "You can fix this by adding the following to your AndroidManifest.xml file:\n"
                            + "<uses-permission android:name=\"" + permission + "\" />"
                )
                return false
            }
        } catch (e: Exception) {
            // Any reflection or invocation failure is logged and then treated as granted.
            LogUtils.d("DeviceUtils", e.toString())
        }
        return true
    }

    private fun selectWidth(orientation: Int, realWidth: Int, realHeight: Int): Int {
        // ROTATION_90 or ROTATION_270 swaps sides, e.g. 2400×1080 measured in ROTATION_90 gives
        // width 1080.
        return if (orientation != Surface.ROTATION_0 && orientation != Surface.ROTATION_180) realHeight else realWidth
    }

    private fun selectHeight(orientation: Int, realWidth: Int, realHeight: Int): Int {
        // Mirrors selectWidth, so that example yields height 2400.
        return if (orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180) realHeight else realWidth
    }

    /**
     * Matching stops at the first hit; the entries differ even ignoring case, so their order does
     * not change the result.
     */
    private val romBrands = object : ArrayList<String>() {
        init {
            add("HUAWEI")
            add("OPPO")
            add("vivo")
        }
    }
}
