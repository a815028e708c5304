/*
 * Static enable flags for three ad formats on the Google ad exchange path. They start as false,
 * and init, their only writer, sets all three to true. Unlike the AdMob class, it has no banner
 * flag and init needs no context.
 */
package com.galvozo.netcapsule.vad.platform;

/**
 * 用来维护google-adx平台中一些相关的参数
 *
 */
public class AdxPlatformUtils {
    private static boolean sInterstitialAdEnable;
    private static boolean sRewardedAdEnable;
    private static boolean sNativeAdEnable;

    public static void init() {
        sInterstitialAdEnable = true;
        sRewardedAdEnable = true;
        sNativeAdEnable = true;
    }

    public static boolean isInterstitialAdEnable() {
        return sInterstitialAdEnable;
    }

    public static boolean isVadRewardedAdEnable() {
        return sRewardedAdEnable;
    }

    public static boolean isNativeAdEnable() {
        return sNativeAdEnable;
    }
}
