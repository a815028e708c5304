/*
 * A static reporter holding the application context set by init. Each report method fills a Bundle
 * and hands it to report. report logs it, passes it to VlogManager once init has run, and always
 * sends it to the analytics tracker as a map.
 */
package com.galvozo.netcapsule.report;

import android.content.Context;
import android.os.Bundle;

import com.galvozo.base.utils.YoLog;
import com.galvozo.netcapsule.utils.DataConversionUtil;
import com.galvozo.netcapsule.vlog.VlogManager;
import com.zalmevio.analytics.ZalmeVioAnalytics;

/**
 * Reports the app's own events the way AdReportUtils reports ad events: a YoLog line, a
 * VlogManager event and a ZalmeVio event under the same name.
 */
public class AppReport {
    private static final String TAG = "AppReport";

    /**
     * Null until init runs; before then, events skip VlogManager but still reach the log and the
     * tracker.
     */
    private static Context sAppContext;

    public static void init(Context context) {
        // Stores the application context, so an activity passed in is not held for the life of the
        // process.
        sAppContext = context.getApplicationContext();
    }

    public static void reportConnectionStart() {
        report("c_connection_start", new Bundle());
    }

    public static void reportServerRefreshStart(String scene) {
        Bundle bundle = new Bundle();
        bundle.putString("scene", scene);
        report("c_server_refresh_start", bundle);
    }

    /**
     * result is "1" for a list that came, "0" otherwise.
     */
    public static void reportServerRefreshFinish(String scene, String result) {
        // This short form passes null for both the error code and the error message.
        reportServerRefreshFinish(scene, result, null, null);
    }

    public static void reportServerRefreshFinish(String scene, String result, String errorCode, String errorMsg) {
        Bundle bundle = new Bundle();
        bundle.putString("scene", scene);
        bundle.putString("v_result", result);
        // Bundle.putString accepts null, so the short form still writes the v_code and v_error_msg
        // keys, with null values.
        bundle.putString("v_code", errorCode);
        bundle.putString("v_error_msg", errorMsg);
        report("c_server_refresh_finish", bundle);
    }

    private static void report(String name, Bundle bundle) {
        YoLog.i(TAG, name + "@" + bundle);
        if (sAppContext != null) {
            // The guard makes calls made before init lose only this one of the three outputs.
            VlogManager.getInstance(sAppContext).logEvent(name, bundle);
        }
        ZalmeVioAnalytics.track(name, DataConversionUtil.bundleToMap(bundle));
    }
}
