/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which the
 * registry here does not serve. Only the members the app calls; no ad network is reached.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Loads native ads of the stand-in: a well-formed unit id gets a NativeAd with text assets on
 * the main looper; an empty id or "xx" gets onAdFailedToLoad.
 */
public final class AdLoader {
    private final String mAdUnitId;
    private final NativeAd.OnNativeAdLoadedListener mNativeAdLoadedListener;
    private final AdListener mAdListener;
    private boolean mLoading;

    private AdLoader(String adUnitId, NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener, AdListener adListener) {
        mAdUnitId = adUnitId;
        mNativeAdLoadedListener = nativeAdLoadedListener;
        mAdListener = adListener;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public void loadAd(AdRequest adRequest) {
        mLoading = true;
        StubAdNetwork.load(mAdUnitId, () -> {
            mLoading = false;
            NativeAd nativeAd = new NativeAd(mAdUnitId);
            mNativeAdLoadedListener.onNativeAdLoaded(nativeAd);
            if (mAdListener != null) {
                mAdListener.onAdLoaded();
            }
        }, error -> {
            mLoading = false;
            if (mAdListener != null) {
                mAdListener.onAdFailedToLoad(error);
            }
        });
    }

    public static final class Builder {
        private final String mAdUnitId;
        private NativeAd.OnNativeAdLoadedListener mNativeAdLoadedListener;
        private AdListener mAdListener;

        public Builder(Context context, String adUnitId) {
            mAdUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            mNativeAdLoadedListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            mAdListener = adListener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(mAdUnitId, mNativeAdLoadedListener, mAdListener);
        }
    }
}
