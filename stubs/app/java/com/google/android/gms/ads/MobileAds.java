/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which the
 * registry here does not serve. Only the members the app calls; no ad network is reached.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private static boolean sInitialized;
    private static float sAppVolume = 1f;
    private static RequestConfiguration sRequestConfiguration;

    private MobileAds() {
    }

    public static void initialize(Context context) {
        sInitialized = true;
    }

    public static void setAppVolume(float volume) {
        sAppVolume = volume;
    }

    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
        sRequestConfiguration = requestConfiguration;
    }
}
