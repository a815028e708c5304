/*
 * Reads and writes identity strings in the private preferences file "zalmevio_identity", one key
 * per value, through get and set. Several keys have getters only, so this class never writes them
 * and they read as null until something else does.
 */
package com.zalmevio.analytics.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Who the events are from. Each value is kept across starts.
 */
public class IdentityInfo {
    private final SharedPreferences mPreferences;

    public IdentityInfo(Context context) {
        // Every instance opens the same file, so a new one made by initSDK sees the id and other
        // values stored before.
        mPreferences = context.getSharedPreferences("zalmevio_identity", Context.MODE_PRIVATE);
    }

    private String get(String key) {
        // Null for a key that was never set.
        return mPreferences.getString(key, null);
    }

    private void set(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a following get
        // already sees the value.
        mPreferences.edit().putString(key, value).apply();
    }

    public String getId() {
        return get("id");
    }

    public void setId(String id) {
        set("id", id);
    }

    public String getEventSession() {
        return get("event_session");
    }

    public void setEventSession(String eventSession) {
        set("event_session", eventSession);
    }

    public String getFirebaseIid() {
        return get("firebase_iid");
    }

    public String getFcmToken() {
        return get("fcm_token");
    }

    public String getAppsflyerId() {
        return get("appsflyer_id");
    }

    public String getKochavaId() {
        return get("kochava_id");
    }

    public void setKochavaId(String kochavaId) {
        set("kochava_id", kochavaId);
    }

    public String getAcid() {
        return get("acid");
    }

    public String getGaid() {
        return get("gaid");
    }

    public String getOaid() {
        return get("oaid");
    }
}
