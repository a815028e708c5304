/*
 * Builds a Bundle of the ad's identity fields, then adds timestamps and the gaps derived from
 * them. Each event is sent three ways under one name: a YoLog info line, VlogManager.logEvent, and
 * the analytics tracker. The tracker receives the bundle converted to a map by
 * DataConversionUtil.bundleToMap. The show event carries only the show time; the quality event
 * also carries the click, leave and return times.
 */
package com.galvozo.netcapsule.report;

import android.content.Context;
import android.os.Bundle;

import com.galvozo.base.utils.YoLog;
import com.galvozo.netcapsule.utils.DataConversionUtil;
import com.galvozo.netcapsule.vlog.VlogManager;
import com.zalmevio.analytics.ZalmeVioAnalytics;

/**
 * Reports the timings that VadQualityManager keeps for a shown ad, as AdReportUtils sends its
 * events. Times are elapsedRealtime in ms.
 */
public class AdQualityReportUtils {
    private static final String TAG = "AdQualityReportUtils";

    public static void reportShow(Context context, String location, int adType, int adPlatform, String adId, String seq, long showTS) {
        Bundle bundle = newBundle(location, adType, adPlatform, adId, seq);
        bundle.putLong("show_ts", showTS);
        report(context, "c_ad_quality_show", bundle);
    }

    public static void reportQuality(Context context, String location, int adType, int adPlatform, String adId, String seq,
                                     long showTS, long clickTS, long leftApplicationTS, long appForegroundedTS) {
        Bundle bundle = newBundle(location, adType, adPlatform, adId, seq);
        bundle.putLong("show_ts", showTS);
        bundle.putLong("click_ts", clickTS);
        bundle.putLong("left_application_ts", leftApplicationTS);
        bundle.putLong("app_foregrounded_ts", appForegroundedTS);
        // The time from show to click; for example, show 10000 and click 12500 give 2500 ms.
        bundle.putLong("click_gap", clickTS - showTS);
        // The time spent outside the app; for example, left 13000 and foregrounded 43000 give
        // 30000 ms. Inputs are not checked, so times given out of order produce negative gaps.
        bundle.putLong("return_gap", appForegroundedTS - leftApplicationTS);
        report(context, "c_ad_quality", bundle);
    }

    /**
     * These identity keys are shared by both events: v_uuid holds the ad id and v_seq its sequence
     * string.
     */
    private static Bundle newBundle(String location, int adType, int adPlatform, String adId, String seq) {
        Bundle bundle = new Bundle();
        bundle.putString("location", location);
        bundle.putInt("v_type", adType);
        bundle.putInt("v_platform", adPlatform);
        bundle.putString("v_uuid", adId);
        bundle.putString("v_seq", seq);
        return bundle;
    }

    private static void report(Context context, String name, Bundle bundle) {
        YoLog.i(TAG, name + "@" + bundle);
        // The context goes straight to VlogManager.getInstance, so callers must pass a non-null
        // one; there is no null guard like AppReport's.
        VlogManager.getInstance(context).logEvent(name, bundle);
        ZalmeVioAnalytics.track(name, DataConversionUtil.bundleToMap(bundle));
    }
}
