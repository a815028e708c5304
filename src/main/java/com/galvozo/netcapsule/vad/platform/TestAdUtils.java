/*
 * Maps a platform code and an ad type code to a fixed test ad unit string through nested switches.
 * Platform 0 gives strings of the ca-app-pub form and platform 1 gives slash-separated paths. Type
 * codes 0 to 4 are mapped, including 1, 3 and 4, the codes the wrapper passes for its
 * interstitial, rewarded and open calls.
 */
package com.galvozo.netcapsule.vad.platform;

/**
 * 根据广告类型与平台返回测试广告id
 *
 */
public class TestAdUtils {
    public static String generateTestAdId(int adType, int platform) {
        // Null is the fallback, so any unmapped pair returns null, for example adType 5 with
        // platform 0, or adType 1 with platform 2.
        String result = null;
        switch (platform) {
            case 0:
                switch (adType) {
                    case 0:
                        result = "ca-app-pub-3940256099942544/6300978111";
                        break;
                    case 1:
                        result = "ca-app-pub-3940256099942544/1033173712";
                        break;
                    case 3:
                        result = "ca-app-pub-3940256099942544/5224354917";
                        break;
                    case 2:
                        result = "ca-app-pub-3940256099942544/2247696110";
                        break;
                    case 4:
                        result = "ca-app-pub-3940256099942544/3419835294";
                        break;
                    // An empty default falls through to the outer break and leaves result null.
                    default:
                }
                break;
            case 1:
                switch (adType) {
                    case 0:
                        result = "/6499/example/banner";
                        break;
                    case 1:
                        result = "/6499/example/interstitial";
                        break;
                    case 3:
                        result = "/6499/example/rewarded";
                        break;
                    case 2:
                        result = "/6499/example/native";
                        break;
                    case 4:
                        result = "/6499/example/app_open_new";
                        break;
                    default:
                }
                break;
            // Any platform other than 0 or 1 skips both inner switches.
            default:
        }
        return result;
    }
}
