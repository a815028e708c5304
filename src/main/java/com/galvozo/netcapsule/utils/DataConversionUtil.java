package com.galvozo.netcapsule.utils;

import android.os.Bundle;

import com.zalmevio.ad.AdPlatform;
import com.zalmevio.ad.AdType;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the app's report values into what ZalmeVio takes.
 */
public class DataConversionUtil {
    public static Map<String, Object> bundleToMap(Bundle bundle) {
        Map<String, Object> map = new HashMap<>();
        for (String key : bundle.keySet()) {
            map.put(key, bundle.get(key));
        }
        return map;
    }

    public static Map<String, Object> createMap(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /**
     * The app's ad types: 0 banner, 1 interstitial, 2 native, 3 rewarded, 4 app open.
     */
    public static AdType convertAdType(int adType) {
        switch (adType) {
            case 0:
                return AdType.BANNER;
            case 1:
                return AdType.INTERSTITIAL;
            case 2:
                return AdType.NATIVE;
            case 3:
                return AdType.REWARDED;
            case 4:
                return AdType.APP_OPEN;
            default:
                return AdType.IDLE;
        }
    }

    /**
     * The app's platforms: 0 AdMob, 1 Ad Manager (ADX); -1 and any other value IDLE.
     */
    public static AdPlatform convertAdPlatform(int adPlatform) {
        switch (adPlatform) {
            case 0:
                return AdPlatform.ADMOB;
            case 1:
                return AdPlatform.ADX;
            default:
                return AdPlatform.IDLE;
        }
    }
}
