/*
 * Builds the property maps attached to analytics events and checks event names and property
 * objects before use. getCommonProperties gathers identity values from IdentityInfo plus device,
 * locale and app details from DeviceUtils and AppUtils, while getAccountProperties adds device and
 * account identifiers and app config read from SdkHolder.sdkManager. Both validators share one
 * name pattern, log each rejection through LogUtils.c and return false at the first failure.
 */
package com.zalmevio.analytics.device

import android.content.Context
import android.text.TextUtils
import com.zalmevio.analytics.data.IdentityInfo
import com.zalmevio.analytics.tracking.SdkHolder
import com.zalmevio.analytics.utils.LogUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Date
import java.util.regex.Pattern

object EventUtils {

    /**
     * Accepts a letter followed by up to 49 letters, digits or underscores, so names are 1 to 50
     * characters long; for example "purchase_1" passes while "1st" and "a-b" fail.
     */
    private val namePattern = Pattern.compile("^[a-zA-Z][a-zA-Z\\d_]{0,49}$", Pattern.CASE_INSENSITIVE)

    fun getCommonProperties(context: Context, identity: IdentityInfo?): Map<String, Any?> {
        // Entry 0 of this array is sent as #screen_height and entry 1 as #screen_width.
        val screenSize = DeviceUtils.getScreenSize(context)
        // With a null identity the identity keys stay in the map with null values rather than
        // being left out, and getOrCreateId receives that null.
        return mapOf(
            "#event_session" to identity?.getEventSession(),
            "#firebase_iid" to identity?.getFirebaseIid(),
            "#fcm_token" to identity?.getFcmToken(),
            "#appsflyer_id" to identity?.getAppsflyerId(),
            "#kochava_id" to identity?.getKochavaId(),
            "#zalmevio_id" to DeviceUtils.getOrCreateId(identity),
            "#mcc" to DeviceUtils.getMobileCountryCode(context),
            "#mnc" to DeviceUtils.getMobileNetworkCode(context),
            "#os_country" to DeviceUtils.getCountry2(context),
            "#os_lang" to DeviceUtils.getLanguage2(),
            "#app_version_code" to AppUtils.getVersionCode(context),
            "#app_version_name" to AppUtils.getVersionName(context),
            "#sdk_type" to "Android",
            "#sdk_version" to "1.2.10",
            "#os" to "Android",
            "#os_version" to DeviceUtils.getOsVersion(),
            "#device_manufacturer" to DeviceUtils.getManufacturer(),
            "#device_brand" to DeviceUtils.getBrand(),
            "#device_model" to DeviceUtils.getModel(),
            "#screen_height" to screenSize[0],
            "#screen_width" to screenSize[1]
        )
    }

    fun getAccountProperties(context: Context, identity: IdentityInfo?): Map<String, Any?> {
        // Unlike #acid, #gaid and #oaid go through toString(), so a null identity or null id
        // yields the text "null" rather than a null value.
        val properties = mutableMapOf<String, Any?>(
            "#did" to DeviceUtils.getAndroidId(context),
            "#acid" to identity?.getAcid(),
            "#gaid" to identity?.getGaid().toString(),
            "#oaid" to identity?.getOaid().toString(),
            "#app_id" to SdkHolder.sdkManager.getAppConfig()?.getAppId(),
            "#pkg" to context.getPackageName()
        )
        // the debug flag is only sent when enabled
        if (SdkHolder.sdkManager.getAppConfig()?.isDebug() == true) {
            properties["#debug"] = true
        }
        return properties
    }


    /**
     * check event name
     */
    fun isValidEventName(name: String): Boolean {
        // Gives a specific message for the empty case before the pattern check, which would also
        // reject it.
        if (TextUtils.isEmpty(name)) {
            LogUtils.c("Empty event name is not allowed.")
            return false
        }

        val matcher = namePattern.matcher(name)
        if (!matcher.matches()) {
            LogUtils.c("event name[$name] is not valid. The property KEY must be string that starts with English letter, and contains letter, number, and '_'. The max length of the property KEY is 50. ")
            return false
        }

        return true
    }

    /**
     * check properties
     */
    fun isValidProperties(properties: JSONObject?): Boolean {
        // A null properties object counts as valid; checking stops at the first bad key or value,
        // so later entries are not examined.
        if (properties != null) {
            val keyIterator = properties.keys()
            while (keyIterator.hasNext()) {
                val key = keyIterator.next()

                if (TextUtils.isEmpty(key)) {
                    LogUtils.c(LOG_TAG, "Empty property name is not allowed.")
                    return false
                }

                val matcher = namePattern.matcher(key)
                if (!matcher.matches()) {
                    LogUtils.c(LOG_TAG, "Property name[$key] is not valid. The property KEY must be string that starts with English letter, and contains letter, number, and '_'. The max length of the property KEY is 50. ")
                    return false
                }

                try {
                    // JSONObject.NULL is not one of the accepted types below, so a key mapped to
                    // it is rejected.
                    val value = properties.get(key)

                    // Only the top-level value type is checked; the contents of nested JSONObject
                    // or JSONArray values are not validated.
                    if (value !is String && value !is Number && value !is Boolean && value !is Date
                            && value !is JSONArray && value !is JSONObject
                    ) {
                        LogUtils.c(LOG_TAG, "Property value must be type String, Number, Boolean, Date, JSONObject or JSONArray")
                        return false
                    }

                    if (value is Number) {
                        // Every number is compared as a Double, so ints, longs and floats share
                        // one range; for example 1.0E13 exceeds the limit and fails, while -5000
                        // passes.
                        val number = value.toDouble()
                        if (number > MAX_NUMBER || number < -MAX_NUMBER) {
                            LogUtils.c(LOG_TAG, "The number value [$value] is invalid.")
                            return false
                        }
                    }
                } catch (e: JSONException) {
                    LogUtils.c(LOG_TAG, "Unexpected parameters.$e")
                    return false
                }

            }
        }

        return true
    }

    private const val LOG_TAG = "ZalmeVio.EventUtils"

    /**
     * The bound is inclusive, since only values strictly beyond it are rejected.
     */
    private const val MAX_NUMBER = 9.999999999999998E12
}
