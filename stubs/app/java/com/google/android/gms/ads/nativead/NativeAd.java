/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which the
 * registry here does not serve. Only the members the app calls; no ad network is reached.
 */
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;

/**
 * A native ad of the stand-in: text assets named after its unit, no icon, and a media content
 * without video.
 */
public class NativeAd {
    private final String mAdUnitId;
    private final MediaContent mMediaContent = new MediaContent();
    private OnPaidEventListener mOnPaidEventListener;
    private boolean mDestroyed;

    public NativeAd(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getHeadline() {
        return "Sample ad " + mAdUnitId;
    }

    public String getBody() {
        return "A test ad served without a network.";
    }

    public String getCallToAction() {
        return "Open";
    }

    public Image getIcon() {
        return null;
    }

    public String getPrice() {
        return "Free";
    }

    public String getStore() {
        return "Store";
    }

    public Double getStarRating() {
        return 4.5;
    }

    public String getAdvertiser() {
        return "Advertiser";
    }

    public MediaContent getMediaContent() {
        return mMediaContent;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        mOnPaidEventListener = listener;
    }

    public void destroy() {
        mDestroyed = true;
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
