/*
 * Base listener whose methods all have empty bodies, overloaded by ad object type: native,
 * interstitial and rewarded ads each have their own set of callbacks. The argument type at the
 * call site picks the overload, so a subclass must override the variant for the ad type it
 * handles. The wrapper overrides the interstitial variants for interstitial shows and the rewarded
 * variants for rewarded shows.
 */
package com.galvozo.netcapsule.vad.listener;

import com.galvozo.netcapsule.vad.adtype.VadInterstitialAd;
import com.galvozo.netcapsule.vad.adtype.VadNativeAd;
import com.galvozo.netcapsule.vad.adtype.VadRewardedAd;

/**
 * 广告展示后成功与失败的监听
 *
 */
public class VadShowAdListener {
    public void onAdOpened(VadNativeAd vadNativeAd) {}

    public void onAdPaid(VadNativeAd vadNativeAd, int precisionType, String currencyCode, long valueMicros) {}

    public void onAdImpression(VadNativeAd vadNativeAd) {}

    public void onAdClicked(VadNativeAd vadNativeAd) {}

    public void onAdClosed(VadNativeAd vadNativeAd) {}

    /**
     * Interstitial callbacks have no opened or clicked events, native ones have no show or
     * failed-to-show, and only rewarded ads get onAdRewarded.
     */
    public void onAdShow(VadInterstitialAd vadInterstitialAd) {}

    public void onAdFailedToShow(VadInterstitialAd vadInterstitialAd, String adFormat, int errorCode, String message) {}

    public void onAdPaid(VadInterstitialAd interstitialAd, int precisionType, String currencyCode, long valueMicros) {}

    public void onAdImpression(VadInterstitialAd interstitialAd) {}

    public void onAdClosed(VadInterstitialAd vadInterstitialAd) {}

    public void onAdShow(VadRewardedAd vadRewardedAd) {}

    public void onAdFailedToShow(VadRewardedAd vadRewardedAd, String adFormat, int errorCode, String message) {}

    public void onAdPaid(VadRewardedAd rewardedAd, int precisionType, String currencyCode, long valueMicros) {}

    public void onAdImpression(VadRewardedAd rewardedAd) {}

    public void onAdRewarded(VadRewardedAd rewardedAd) {}

    public void onAdClosed(VadRewardedAd vadRewardedAd) {}
}
