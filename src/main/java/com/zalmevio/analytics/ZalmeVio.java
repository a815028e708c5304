package com.zalmevio.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.zalmevio.analytics.data.IdentityInfo;
import com.zalmevio.analytics.tracking.AppConfig;
import com.zalmevio.analytics.tracking.SdkHolder;

import java.util.UUID;

/**
 * The SDK's entry point.
 */
public class ZalmeVio {
    /**
     * The collector. The JVM system property "zalmevio.collector.base_url" (unset in production)
     * points the SDK at another one.
     */
    private static final String COLLECTOR_BASE_URL = "https://collector.zalmevio.example";
    public static final String PROPERTY_COLLECTOR_BASE_URL = "zalmevio.collector.base_url";

    /**
     * Keeps the app config, the context and the identity; each call starts a new event session.
     */
    public static void initSDK(Context context, String appId, String cnl, boolean debug) {
        SdkHolder.getSdkManager().setAppConfig(new AppConfig(appId, debug));
        ZalmeVioAnalytics.mContext = context.getApplicationContext();
        IdentityInfo identity = new IdentityInfo(ZalmeVioAnalytics.mContext);
        identity.setEventSession(UUID.randomUUID().toString());
        ZalmeVioAnalytics.sIdentity = identity;
    }

    public static String getCollectorBaseUrl() {
        String baseUrl = System.getProperty(PROPERTY_COLLECTOR_BASE_URL);
        return TextUtils.isEmpty(baseUrl) ? COLLECTOR_BASE_URL : baseUrl;
    }
}
