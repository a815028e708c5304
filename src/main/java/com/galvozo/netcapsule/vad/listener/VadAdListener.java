/*
 * Base class of callbacks for common ad events; a subclass overrides just the events it needs.
 * Every method except onAdFailedToLoad has an empty body.
 */
package com.galvozo.netcapsule.vad.listener;

/**
 * 广告通用事件的监听
 */
public class VadAdListener {
    public void onAdClicked() {}

    public void onAdClosed() {}

    public void onAdFailToShow(String adFormat, int errorCode, String message) {}

    public void onAdFailedToLoad(int errorCode) {
        throw null;
    }

    public void onAdImpression() {}

    public void onAdLoad() {}

    public void onAdLoaded() {}

    public void onAdOpened() {}

    public void onAdPaid(int precisionType, String currencyCode, long valueMicros) {}

    public void onAdRewarded() {}

    public void onAdShow() {}
}
