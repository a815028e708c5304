/*
 * Singleton event logger that flattens a Bundle into text and writes one info line per event
 * through LogUtils.
 */
package com.galvozo.netcapsule.vlog;

import android.content.Context;
import android.os.Bundle;

import com.galvozo.netcapsule.base.utils.LogUtils;

/**
 * The app's own event log: each event goes to LogUtils with its values.
 */
public class VlogManager {
    private static final String TAG = "VlogManager";

    private static VlogManager sVlogManager;

    private VlogManager() {
    }

    public static synchronized VlogManager getInstance(Context context) {
        if (sVlogManager == null) {
            sVlogManager = new VlogManager();
        }
        return sVlogManager;
    }

    public void logEvent(String name, Bundle bundle) {
        StringBuilder values = new StringBuilder();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                // For example, a bundle with keys a = 1 and b = x gives "logEvent@name, a: 1, b:
                // x", and a null bundle gives only the name.
                values.append(", ").append(key).append(": ").append(bundle.get(key));
            }
        }
        LogUtils.i(TAG, "logEvent@" + name + values);
    }
}
