/*
 * Copies a JSONObject's top-level entries into a new HashMap; a null object gives an empty map and
 * nested values stay as JSON objects.
 */
package com.zalmevio.analytics.device

import org.json.JSONObject

object JsonUtils {
    fun toMap(jsonObject: JSONObject?): Map<String, Any> {
        val map: MutableMap<String, Any> = HashMap()
        if (jsonObject == null) return map
        val keys = jsonObject.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val value = jsonObject[key]
            map[key] = value
        }
        return map
    }
}
