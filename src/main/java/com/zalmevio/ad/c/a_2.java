/*
 * A single instance maps each kind of ad report to one event name. Every public method passes the
 * same base fields to track. Conversion and paid also build a map of extra keys. track merges the
 * caller's property map, the extras and the base fields into one new map and hands it to
 * ZalmeVioAnalytics.track, so an event is dropped there if the SDK isn't initialised.
 */
package com.zalmevio.ad.c;

import com.zalmevio.analytics.ZalmeVioAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns ZalmeVioAdReport's ad reports into tracked events, one event name per kind.
 */
public class a_2 {
    /**
     * Built when the class loads, so a() returns the same object every time.
     */
    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    /**
     * Click.
     */
    public void b(String id, int type, int platform, String location, String seq, Map<String, Object> property, String dynamicMark) {
        track("ad_click", id, type, platform, location, seq, property, dynamicMark, null);
    }

    /**
     * Close.
     */
    public void i(String id, int type, int platform, String location, String seq, Map<String, Object> property, String dynamicMark) {
        track("ad_close", id, type, platform, location, seq, property, dynamicMark, null);
    }

    /**
     * Conversion, of the given conversion type.
     */
    public void a(String id, int type, int platform, String location, String seq, String conversionType, Map<String, Object> property, String dynamicMark) {
        Map<String, Object> extra = new HashMap<>();
        // The conversion type travels as the extra key "conversion_type", next to the base fields.
        extra.put("conversion_type", conversionType);
        track("ad_conversion", id, type, platform, location, seq, property, dynamicMark, extra);
    }

    /**
     * Paid, with its value, currency and precision.
     */
    public void a(String id, int type, int platform, String location, String seq, String value, String currency, String precision, Map<String, Object> property, String dynamicMark) {
        Map<String, Object> extra = new HashMap<>();
        // The value, currency and precision are passed on as the given strings, unparsed.
        extra.put("value", value);
        extra.put("currency", currency);
        extra.put("precision", precision);
        track("ad_paid", id, type, platform, location, seq, property, dynamicMark, extra);
    }

    /**
     * Impression.
     */
    public void h(String id, int type, int platform, String location, String seq, Map<String, Object> property, String dynamicMark) {
        track("ad_impression", id, type, platform, location, seq, property, dynamicMark, null);
    }

    /**
     * Left the app.
     */
    public void c(String id, int type, int platform, String location, String seq, Map<String, Object> property, String dynamicMark) {
        track("ad_left_app", id, type, platform, location, seq, property, dynamicMark, null);
    }

    /**
     * Rewarded.
     */
    public void f(String id, int type, int platform, String location, String seq, Map<String, Object> property, String dynamicMark) {
        track("ad_rewarded", id, type, platform, location, seq, property, dynamicMark, null);
    }

    /**
     * Show.
     */
    public void e(String id, int type, int platform, String location, String seq, Map<String, Object> property, String dynamicMark) {
        track("ad_show", id, type, platform, location, seq, property, dynamicMark, null);
    }

    /**
     * To show: an ad was asked for.
     */
    public void g(String id, int type, int platform, String location, String seq, Map<String, Object> property, String dynamicMark) {
        track("ad_to_show", id, type, platform, location, seq, property, dynamicMark, null);
    }

    private void track(String eventName, String id, int type, int platform, String location, String seq,
                       Map<String, Object> property, String dynamicMark, Map<String, Object> extra) {
        // A new map each call, so the caller's property map is never changed.
        Map<String, Object> properties = new HashMap<>();
        if (property != null) {
            // The order sets priority: the caller's properties first, then the extras, then the
            // fixed keys. A "value" in property is replaced by the paid value, and an "ad_id" in
            // property is replaced by id.
            properties.putAll(property);
        }
        if (extra != null) {
            properties.putAll(extra);
        }
        // Null arguments are put as null values; ZalmeVioAnalytics leaves such keys out of the
        // JSON it sends.
        properties.put("ad_id", id);
        properties.put("ad_type", type);
        properties.put("ad_platform", platform);
        properties.put("location", location);
        properties.put("seq", seq);
        properties.put("dynamic_mark", dynamicMark);
        ZalmeVioAnalytics.track(eventName, properties);
    }
}
