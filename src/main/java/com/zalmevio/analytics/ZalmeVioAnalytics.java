/*
 * Each tracked event is checked and then sent as JSON to the collector. track first needs
 * mContext, set by initSDK, and a valid event name. It copies the properties into JSON, validates
 * them and adds the common and account properties. The result is wrapped with the name and a
 * timestamp and posted asynchronously with up to three retries. sIdentity, also set by initSDK,
 * feeds those properties and setKochavaId.
 */
package com.zalmevio.analytics;

import android.content.Context;

import com.zalmevio.analytics.data.IdentityInfo;
import com.zalmevio.analytics.device.EventUtils;
import com.zalmevio.analytics.http.HttpMethod;
import com.zalmevio.analytics.http.HttpSender;
import com.zalmevio.analytics.http.ResponseCallback;
import com.zalmevio.analytics.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Sends events to the collector: each event, checked, with the SDK's common and account
 * properties, goes as JSON by POST with retries.
 */
public class ZalmeVioAnalytics {
    /**
     * Set by ZalmeVio.initSDK.
     */
    public static Context mContext;
    /**
     * Null until ZalmeVio.initSDK runs.
     */
    static IdentityInfo sIdentity;

    private static final int RETRIES = 3;

    /**
     * An event with an invalid name or property is logged and dropped.
     */
    public static void track(String eventName, Map<String, Object> properties) {
        // Events tracked before init are dropped, not queued.
        if (mContext == null) {
            LogUtils.c("ZalmeVio is not initialised, event [" + eventName + "] dropped.");
            return;
        }
        if (!EventUtils.INSTANCE.isValidEventName(eventName)) {
            return;
        }
        try {
            JSONObject eventProperties = new JSONObject();
            if (properties != null) {
                for (Map.Entry<String, Object> entry : properties.entrySet()) {
                    // Android's JSONObject.put with a null value removes the key, so null
                    // properties are left out of the event.
                    eventProperties.put(entry.getKey(), entry.getValue());
                }
            }
            if (!EventUtils.INSTANCE.isValidProperties(eventProperties)) {
                return;
            }
            // Common properties go in first and account properties second; either overwrites an
            // event property with the same key.
            putAll(eventProperties, EventUtils.INSTANCE.getCommonProperties(mContext, sIdentity));
            putAll(eventProperties, EventUtils.INSTANCE.getAccountProperties(mContext, sIdentity));

            JSONObject event = new JSONObject();
            event.put("event_name", eventName);
            // Milliseconds since the epoch, taken when track runs rather than when the POST is
            // delivered.
            event.put("event_time", System.currentTimeMillis());
            event.put("properties", eventProperties);

            // The POST runs asynchronously, so track returns before sending; a failure after the
            // retries is only logged.
            new HttpSender.Builder(HttpMethod.POST_ASYNC, ZalmeVio.getCollectorBaseUrl() + "/v1/track")
                    .setBody(event.toString())
                    .setRetries(RETRIES)
                    .setCallback(new ResponseCallback.JsonCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            LogUtils.b("track " + eventName, String.valueOf(result));
                        }

                        @Override
                        public void onFailure(int code, String errorMessage) {
                            LogUtils.c("track " + eventName + " failed: " + code + ", " + errorMessage);
                        }
                    })
                    .send();
        } catch (JSONException e) {
            LogUtils.e(e);
        }
    }

    public static void setKochavaId(String kochavaId) {
        // Before init there is no identity, so the id is dropped, not kept for later.
        if (sIdentity != null) {
            sIdentity.setKochavaId(kochavaId);
        }
    }

    private static void putAll(JSONObject target, Map<String, ?> properties) throws JSONException {
        for (Map.Entry<String, ?> entry : properties.entrySet()) {
            // Here null becomes JSONObject.NULL, so the key is sent as an explicit null, unlike
            // the event's own properties.
            target.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
        }
    }
}
