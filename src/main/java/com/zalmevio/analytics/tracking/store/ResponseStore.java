package com.zalmevio.analytics.tracking.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the date of the collector's last answer.
 */
public class ResponseStore {
    private static ResponseStore sInstance;

    private final SharedPreferences mPreferences;

    private ResponseStore(Context appContext) {
        mPreferences = appContext.getSharedPreferences("zalmevio_response", Context.MODE_PRIVATE);
    }

    public static synchronized ResponseStore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ResponseStore(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * A date of 0 (no Date header) is not kept.
     */
    public void save(long date) {
        if (date > 0) {
            mPreferences.edit().putLong("server_date", date).apply();
        }
    }
}
