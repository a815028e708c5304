/*
 * Holds static enable flags for four ad formats on the Mobile Ads SDK path and, in debug builds,
 * registers a fixed list of test device ids with the SDK. The flags are false until init runs, and
 * init sets all four to true, so a getter called before init reports its format as disabled.
 */
package com.galvozo.netcapsule.vad.platform;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.galvozo.netcapsule.base.utils.BuildConfigUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用来维护admob平台相关的一些参数
 *
 */
public class AdmobPlatformUtils {
    /**
     * Static booleans start as false; init is the only writer.
     */
    private static boolean sInterstitialAdEnable;
    private static boolean sRewardedAdEnable;
    private static boolean sBannerAdEnable;
    private static boolean sNativeAdEnable;

    public static void init(Context context) {
        // Application context used for the debug check, so that no shorter-lived component is
        // held.
        Context appContext = context.getApplicationContext();

        sInterstitialAdEnable = true;
        sRewardedAdEnable = true;
        sBannerAdEnable = true;
        sNativeAdEnable = true;

        // MobileAds.setRequestConfiguration applies to ad requests made after the call across the
        // process; release builds skip it and register no test devices.
        if (BuildConfigUtils.getDebug(appContext)) {
            List<String> testDeviceIds = new ArrayList<>();
            testDeviceIds.add("BF1450B4EAAF08AA30BBF5E714AECB32");
            testDeviceIds.add("D2D9091D0E4703A752F993CB51F0FCDD");
            testDeviceIds.add("25B8CF6011168ABFB921339986506269");
            testDeviceIds.add("73C505BA10C5B24774426D5233F0A01E");
            testDeviceIds.add("EE21A557A4B248A462B30B1BDC9395E0");
            testDeviceIds.add("3180C151DE246E05448C77AA6959509A");
            testDeviceIds.add("06BAEDBE895C08F7F21B58AD51835E28");
            RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(requestConfiguration);
        }
    }

    public static boolean isInterstitialAdEnable() {
        return sInterstitialAdEnable;
    }

    public static boolean isVadRewardedAdEnable() {
        return sRewardedAdEnable;
    }

    public static boolean isBannerAdEnable() {
        return sBannerAdEnable;
    }

    public static boolean isNativeAdEnable() {
        return sNativeAdEnable;
    }
}
