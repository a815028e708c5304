/*
 * Turns each ad lifecycle event into one analytics record and sends it to a log line, a Vlog event
 * and a ZalmeVio report. Every public method follows the same sequence: read the connected VPN
 * server address through getConnectedServerIP, log the fields, fill a fresh Bundle, pass that
 * bundle to VlogManager, then report to ZalmeVio. Three events (request, filled and fail to show)
 * send ZalmeVio the whole bundle as a map through the generic track call. The rest use typed
 * ZalmeVioAdReport calls with converted type and platform codes. The class holds no state besides
 * TAG, so calls can be made in any order, and each one builds its own bundle.
 */
package com.galvozo.netcapsule.report;

import android.content.Context;
import android.os.Bundle;

import com.galvozo.base.utils.YoLog;
import com.galvozo.netcapsule.utils.DataConversionUtil;
import com.galvozo.netcapsule.vlog.VlogManager;
import com.galvozo.tahiti.TahitiCoreServiceStateInfoManager;
import com.galvozo.tahiti.bean.VPNServer;
import com.zalmevio.ad.ZalmeVioAdReport;
import com.zalmevio.analytics.ZalmeVioAnalytics;

/**
 * Reports each ad lifecycle event to three sinks: a YoLog line, a VlogManager event, and ZalmeVio.
 * The Vlog events share the keys v_type, v_platform, v_uuid, v_seq, location and ip_address, so a
 * new event should reuse these names to stay comparable.
 */
public class AdReportUtils {

    /**
     * Shared tag for every YoLog call. Each message starts with the method name and "@", so one
     * event type can be filtered out of the log by that prefix.
     */
    private static final String TAG = "AdReportUtils";

    /**
     * Sent through the generic ZalmeVioAnalytics.track, so ZalmeVio receives every bundle key
     * under the same event name as Vlog.
     */
    public static void reportRequest(Context context, int adType, int adPlatform, String adId) {
        // The address is read once, at report time, so the event records whichever server is
        // connected when it is reported. It is an empty string when no server value is available.
        String ipAddress = getConnectedServerIP(context);
        // String concatenation prints a null adId or ipAddress as the text null, so a missing
        // value still yields a readable line instead of an exception.
        YoLog.i(TAG, "reportRequest@adType: " + adType + ", adPlatform: " + adPlatform + ", adId: " + adId + ", ipAddress: " + ipAddress);
        Bundle bundle = new Bundle();
        bundle.putInt("v_type", adType);
        bundle.putInt("v_platform", adPlatform);
        bundle.putString("v_uuid", adId);
        bundle.putString("ip_address", ipAddress);

        // Vlog is called before ZalmeVio. If it throws, the ZalmeVio event for this call is not
        // sent.
        VlogManager.getInstance(context).logEvent("c_ad_start_load", bundle);
        // The int codes reach ZalmeVio here without convertAdType or convertAdPlatform. For this
        // event they arrive in whatever form bundleToMap gives the raw ints, unlike the typed
        // calls further down.
        ZalmeVioAnalytics.track("c_ad_start_load", DataConversionUtil.bundleToMap(bundle));
    }

    /**
     * Uses the generic track path like reportRequest, so v_result, v_error_msg and load_time all
     * reach ZalmeVio as well as Vlog, under c_ad_loaded.
     */
    public static void reportFilled(Context context, int adType, int adPlatform, String adId, String value, String msg, long loadTime) {
        String ipAddress = getConnectedServerIP(context);
        YoLog.i(TAG, "reportFilled@adType: " + adType + ", adPlatform: " + adPlatform + ", adId: " + adId + ", result: " + value + ", errorMsg: " + msg + ", ipAddress: " + ipAddress + ", loading time milliseconds:" + loadTime);
        Bundle bundle = new Bundle();
        bundle.putInt("v_type", adType);
        bundle.putInt("v_platform", adPlatform);
        bundle.putString("v_uuid", adId);
        bundle.putString("v_result", value);
        bundle.putString("v_error_msg", msg);
        bundle.putString("ip_address", ipAddress);
        // Stored as a long. The log line labels it milliseconds, so a load of 1.2 seconds should
        // arrive as 1200, and any unit conversion is up to the caller.
        bundle.putLong("load_time", loadTime);

        VlogManager.getInstance(context).logEvent("c_ad_loaded", bundle);
        ZalmeVioAnalytics.track("c_ad_loaded", DataConversionUtil.bundleToMap(bundle));
    }

    /**
     * Unlike the generic track calls, the typed ZalmeVioAdReport calls take the ad fields as
     * arguments and receive only ip_address as an extra map. convertAdType and convertAdPlatform
     * turn the int codes into the form ZalmeVio expects, while Vlog keeps the raw ints.
     */
    public static void reportLeftApp(Context context, String location, int adType, int adPlatform, String adId, String seq) {
        String ipAddress = getConnectedServerIP(context);
        YoLog.i(TAG, "reportLeftApp@location: " + location + ", adType: " + adType + ", adPlatform: " + adPlatform + ", adId: " + adId + ", seq: " + seq + ", ipAddress: " + ipAddress);
        Bundle bundle = new Bundle();
        bundle.putString("location", location);
        bundle.putInt("v_type", adType);
        bundle.putInt("v_platform", adPlatform);
        bundle.putString("v_uuid", adId);
        bundle.putString("v_seq", seq);
        bundle.putString("ip_address", ipAddress);

        VlogManager.getInstance(context).logEvent("c_ad_left_app", bundle);
        // The extra map holds only ip_address. The other ad fields are passed positionally, so
        // their order must match the ZalmeVioAdReport signature.
        ZalmeVioAdReport.reportLeftApp(adId, DataConversionUtil.convertAdType(adType), DataConversionUtil.convertAdPlatform(adPlatform), location, seq, DataConversionUtil.createMap("ip_address", ipAddress));
    }

    /**
     * Same shape as reportLeftApp. The Vlog event is c_ad_closed while the typed ZalmeVio call is
     * reportClose, so searching for one name will not find the other.
     */
    public static void reportAdClosed(Context context, String location, int adType, int adPlatform, String adId, String seq) {
        String ipAddress = getConnectedServerIP(context);
        YoLog.i(TAG, "reportAdClosed@location: " + location + ", adType: " + adType + ", adPlatform: " + adPlatform + ", adId: " + adId + ", seq: " + seq + ", ipAddress: " + ipAddress);
        Bundle bundle = new Bundle();
        bundle.putString("location", location);
        bundle.putInt("v_type", adType);
        bundle.putInt("v_platform", adPlatform);
        bundle.putString("v_uuid", adId);
        bundle.putString("v_seq", seq);
        bundle.putString("ip_address", ipAddress);

        VlogManager.getInstance(context).logEvent("c_ad_closed", bundle);
        ZalmeVioAdReport.reportClose(adId, DataConversionUtil.convertAdType(adType), DataConversionUtil.convertAdPlatform(adPlatform), location, seq, DataConversionUtil.createMap("ip_address", ipAddress));
    }

    /**
     * Takes adId before location and seq, the reverse of reportLeftApp. All three are Strings, so
     * a call written in the other method's order compiles and silently files the id under
     * location; check the order at each call site.
     */
    public static void reportConversionByLeftApp(Context context, String adId, int adType, int adPlatform, String location, String seq) {
        String ipAddress = getConnectedServerIP(context);
        YoLog.i(TAG, "reportConversionByLeftApp@location: " + location + ", adType: " + adType + ", adPlatform: " + adPlatform + ", adId: " + adId + ", seq: " + seq + ", ipAddress: " + ipAddress);
        Bundle bundle = new Bundle();
        bundle.putString("location", location);
        bundle.putInt("v_type", adType);
        bundle.putInt("v_platform", adPlatform);
        bundle.putString("v_uuid", adId);
        bundle.putString("v_seq", seq);
        bundle.putString("ip_address", ipAddress);

        VlogManager.getInstance(context).logEvent("c_ad_conversion_by_left_app", bundle);
        ZalmeVioAdReport.reportConversionByLeftApp(adId, DataConversionUtil.convertAdType(adType), DataConversionUtil.convertAdPlatform(adPlatform), location, seq, DataConversionUtil.createMap("ip_address", ipAddress));
    }

    /**
     * Shares the adId-first parameter order of reportConversionByLeftApp, not the location-first
     * order of reportClick.
     */
    public static void reportConversionByClick(Context context, String adId, int adType, int adPlatform, String location, String seq) {
        String ipAddress = getConnectedServerIP(context);
        YoLog.i(TAG, "reportConversionByClick@location: " + location + ", adType: " + adType + ", adPlatform: " + adPlatform + ", adId: " + adId + ", seq: " + seq + ", ipAddress: " + ipAddress);
        Bundle bundle = new Bundle();
        bundle.putString("location", location);
        bundle.putInt("v_type", adType);
        bundle.putInt("v_platform", adPlatform);
        bundle.putString("v_uuid", adId);
        bundle.putString("v_seq", seq);
        bundle.putString("ip_address", ipAddress);

        VlogManager.getInstance(context).logEvent("c_ad_conversion_by_click", bundle);
        ZalmeVioAdReport.reportConversionByClick(adId, DataConversionUtil.convertAdType(adType), DataConversionUtil.convertAdPlatform(adPlatform), location, seq, DataConversionUtil.createMap("ip_address", ipAddress));
    }

    public static void reportImpression(Context context, String location, int adType, int adPlatform, String adId, String seq) {
        String ipAddress = getConnectedServerIP(context);
        YoLog.i(TAG, "reportImpression@location: " + location + ", adType: " + adType + ", adPlatform: " + adPlatform + ", adId: " + adId + ", seq: " + seq + ", ipAddress: " + ipAddress);
        Bundle bundle = new Bundle();
        bundle.putString("location", location);
        bundle.putInt("v_type", adType);
        bundle.putInt("v_platform", adPlatform);
        bundle.putString("v_uuid", adId);
        bundle.putString("v_seq", seq);
        bundle.putString("ip_address", ipAddress);

        VlogManager.getInstance(context).logEvent("c_ad_impression", bundle);
        ZalmeVioAdReport.reportImpression(adId, DataConversionUtil.convertAdType(adType), DataConversionUtil.convertAdPlatform(adPlatform), location, seq, DataConversionUtil.createMap("ip_address", ipAddress));
    }

    /**
     * v_seq goes to both sinks, so events reported with the same seq value can be matched across
     * Vlog and ZalmeVio.
     */
    public static void reportClick(Context context, String location, int adType, int adPlatform, String adId, String seq) {
        String ipAddress = getConnectedServerIP(context);
        YoLog.i(TAG, "reportClick@location: " + location + ", adType: " + adType + ", adPlatform: " + adPlatform + ", adId: " + adId + ", seq: " + seq + ", ipAddress: " + ipAddress);
        Bundle bundle = new Bundle();
        bundle.putString("location", location);
        bundle.putInt("v_type", adType);
        bundle.putInt("v_platform", adPlatform);
        bundle.putString("v_uuid", adId);
        bundle.putString("v_seq", seq);
        bundle.putString("ip_address", ipAddress);

        VlogManager.getInstance(context).logEvent("c_ad_click", bundle);
        ZalmeVioAdReport.reportClick(adId, DataConversionUtil.convertAdType(adType), DataConversionUtil.convertAdPlatform(adPlatform), location, seq, DataConversionUtil.createMap("ip_address", ipAddress));
    }

    /**
     * This event has no adPlatform or adId parameter. ZalmeVio therefore gets an empty ad id and
     * the platform code -1 passed through convertAdPlatform. The Vlog bundle omits v_platform and
     * v_uuid and adds v_filled instead.
     */
    public static void reportToShow(Context context, String location, int adType, String seq, boolean filled) {
        String ipAddress = getConnectedServerIP(context);
        YoLog.i(TAG, "reportToShow@location: " + location + ", adType: " + adType + ", seq: " + seq + ", filled: " + filled + ", ipAddress: " + ipAddress);
        Bundle bundle = new Bundle();
        bundle.putString("location", location);
        bundle.putInt("v_type", adType);
        bundle.putString("v_seq", seq);
        // v_filled is the only boolean key among these events, and only Vlog receives it. The
        // typed ZalmeVio call has no parameter for it, so filled is not sent there.
        bundle.putBoolean("v_filled", filled);
        bundle.putString("ip_address", ipAddress);

        VlogManager.getInstance(context).logEvent("c_ad_to_show", bundle);
        ZalmeVioAdReport.reportToShow("", DataConversionUtil.convertAdType(adType), DataConversionUtil.convertAdPlatform(-1), location, seq, DataConversionUtil.createMap("ip_address", ipAddress));
    }

    /**
     * Logged at error level, unlike the other events. It uses the generic track call, so domain,
     * v_code and v_error_msg reach ZalmeVio, which has no typed fail-to-show call here.
     */
    public static void reportFailToShow(Context context, String location, int adType, int adPlatform, String adId, String seq, String domain, String errorCode, String errorMsg) {
        String ipAddress = getConnectedServerIP(context);
        YoLog.e(TAG, "reportFailToShow@location: " + location + ", adType: " + adType + ", adPlatform: " + adPlatform + ", adId: " + adId + ", seq: " + seq + ", ipAddress: " + ipAddress + ", domain: " + domain + ", errorCode: " + errorCode + ", errorMsg: " + errorMsg);
        Bundle bundle = new Bundle();
        bundle.putString("location", location);
        bundle.putInt("v_type", adType);
        bundle.putInt("v_platform", adPlatform);
        bundle.putString("v_uuid", adId);
        bundle.putString("v_seq", seq);
        bundle.putString("ip_address", ipAddress);
        // These three keys appear only in this event. errorCode is taken as a String, so a numeric
        // code must be converted by the caller, and it is stored under v_code.
        bundle.putString("domain", domain);
        bundle.putString("v_code", errorCode);
        bundle.putString("v_error_msg", errorMsg);

        VlogManager.getInstance(context).logEvent("c_ad_fail_to_show", bundle);
        ZalmeVioAnalytics.track("c_ad_fail_to_show", DataConversionUtil.bundleToMap(bundle));
    }

    /**
     * reportShow and reportImpression build identical bundles. Only the event name, c_ad_show
     * versus c_ad_impression, and the typed call tell them apart.
     */
    public static void reportShow(Context context, String location, int adType, int adPlatform, String adId, String seq) {
        String ipAddress = getConnectedServerIP(context);
        YoLog.i(TAG, "reportShow@location: " + location + ", adType: " + adType + ", adPlatform: " + adPlatform + ", adId: " + adId + ", seq: " + seq + ", ipAddress: " + ipAddress);
        Bundle bundle = new Bundle();
        bundle.putString("location", location);
        bundle.putInt("v_type", adType);
        bundle.putInt("v_platform", adPlatform);
        bundle.putString("v_uuid", adId);
        bundle.putString("v_seq", seq);
        bundle.putString("ip_address", ipAddress);

        VlogManager.getInstance(context).logEvent("c_ad_show", bundle);
        ZalmeVioAdReport.reportShow(adId, DataConversionUtil.convertAdType(adType), DataConversionUtil.convertAdPlatform(adPlatform), location, seq, DataConversionUtil.createMap("ip_address", ipAddress));
    }

    /**
     * precisionType, currencyCode and value are not put in the Vlog bundle. Only ZalmeVio receives
     * them, and the numbers are sent as decimal strings; for example, value 1500 becomes "1500"
     * and precisionType 2 becomes "2".
     */
    public static void reportPaid(Context context, String location, int adType, int adPlatform, String adId, String seq, int precisionType, String currencyCode, long value) {
        String ipAddress = getConnectedServerIP(context);
        YoLog.i(TAG, "reportPaid@location: " + location + ", adType: " + adType + ", adPlatform: " + adPlatform + ", adId: " + adId + ", seq: " + seq + ", precisionType: " + precisionType + ", currencyCode: " + currencyCode + ", value: " + value + ", ipAddress: " + ipAddress);
        Bundle bundle = new Bundle();
        bundle.putString("location", location);
        bundle.putInt("v_type", adType);
        bundle.putInt("v_platform", adPlatform);
        bundle.putString("v_uuid", adId);
        bundle.putString("v_seq", seq);
        bundle.putString("ip_address", ipAddress);

        VlogManager.getInstance(context).logEvent("c_ad_paid", bundle);
        // After seq the typed call expects value, then currencyCode, then precisionType, all as
        // Strings. The compiler cannot tell them apart, so reordering these arguments would send
        // the currency code as the amount without any error.
        ZalmeVioAdReport.reportPaid(adId, DataConversionUtil.convertAdType(adType), DataConversionUtil.convertAdPlatform(adPlatform), location, seq, String.valueOf(value), currencyCode, String.valueOf(precisionType), DataConversionUtil.createMap("ip_address", ipAddress));
    }

    /**
     * Like the other conversion reports, adId comes first and location comes after adPlatform.
     */
    public static void reportConversionByRewarded(Context context, String adId, int adType, int adPlatform, String location, String seq) {
        String ipAddress = getConnectedServerIP(context);
        YoLog.i(TAG, "reportConversionByRewarded@location: " + location + ", adType: " + adType + ", adPlatform: " + adPlatform + ", adId: " + adId + ", seq: " + seq + ", ipAddress: " + ipAddress);
        Bundle bundle = new Bundle();
        bundle.putString("location", location);
        bundle.putInt("v_type", adType);
        bundle.putInt("v_platform", adPlatform);
        bundle.putString("v_uuid", adId);
        bundle.putString("v_seq", seq);
        bundle.putString("ip_address", ipAddress);

        VlogManager.getInstance(context).logEvent("c_ad_conversion_by_rewarded", bundle);
        ZalmeVioAdReport.reportConversionByRewarded(adId, DataConversionUtil.convertAdType(adType), DataConversionUtil.convertAdPlatform(adPlatform), location, seq, DataConversionUtil.createMap("ip_address", ipAddress));
    }

    /**
     * reportRewarded and reportConversionByRewarded fill the same bundle keys. Only the event
     * names c_ad_rewarded and c_ad_conversion_by_rewarded separate them in Vlog.
     */
    public static void reportRewarded(Context context, String location, int adType, int adPlatform, String adId, String seq) {
        String ipAddress = getConnectedServerIP(context);
        YoLog.i(TAG, "reportRewarded@location: " + location + ", adType: " + adType + ", adPlatform: " + adPlatform + ", adId: " + adId + ", seq: " + seq + ", ipAddress: " + ipAddress);
        Bundle bundle = new Bundle();
        bundle.putString("location", location);
        bundle.putInt("v_type", adType);
        bundle.putInt("v_platform", adPlatform);
        bundle.putString("v_uuid", adId);
        bundle.putString("v_seq", seq);
        bundle.putString("ip_address", ipAddress);

        VlogManager.getInstance(context).logEvent("c_ad_rewarded", bundle);
        ZalmeVioAdReport.reportRewarded(adId, DataConversionUtil.convertAdType(adType), DataConversionUtil.convertAdPlatform(adPlatform), location, seq, DataConversionUtil.createMap("ip_address", ipAddress));
    }

    /**
     * Reads the current value of the connected-server LiveData synchronously instead of observing
     * it. No lifecycle owner is needed, and the result is the last value set, which can lag behind
     * an update still posted to the main thread.
     */
    private static String getConnectedServerIP(Context context) {
        VPNServer value = TahitiCoreServiceStateInfoManager.getInstance(context).getCoreServiceConnectedServerAsLiveData().getValue();
        // getValue returns null before any server has been set. In that case the method returns an
        // empty string, so the ip_address entry and the log line show nothing instead of null.
        if (value != null) {
            return value.getAddress();
        }
        return "";
    }
}
