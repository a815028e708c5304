/*
 * Wraps one native ad unit. For platform code 0 or 1 the constructor builds an AdLoader with the
 * same native and listener callbacks, and any other code throws. loadAd asks the loader for a new
 * ad unless it is already loading. Each delivered NativeAd destroys and replaces the previous one
 * and stamps a load time, and isLoaded treats an ad older than 50 minutes as not loaded. Lifecycle
 * and paid events go through private handlers that log and forward to up to two optional
 * VadAdListener slots. populateUnifiedNativeAdView binds an ad to a NativeAdView, and destroy
 * releases the held ad.
 */
package com.galvozo.netcapsule.vad.adtype;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.galvozo.netcapsule.R;
import com.galvozo.netcapsule.base.utils.LogUtils;
import com.galvozo.netcapsule.vad.listener.VadAdListener;

public class VadNativeAd {
    private static final String TAG = VadNativeAd.class.getSimpleName();
    private int mPlatform;
    private String mAdId;

    /**
     * Built once in the constructor for both platform codes and reused for every request.
     */
    private AdLoader mAdLoaderForAdMob;
    /**
     * The most recently delivered ad; each new delivery destroys the old one, so only one is held
     * at a time.
     */
    private NativeAd mNativeAdForAdMob;

    private VadAdListener mVadAdListener1 = null;
    private VadAdListener mVadAdListener2 = null;

    /**
     * elapsedRealtime of the last delivery, used by isLoaded to expire the held ad.
     */
    private long mLastLoadedTs;

    private int mRetryTimes = 3;

    public VadNativeAd(Context context, String unitName, int platform, final String adId) {
        context.getApplicationContext();
        mPlatform = platform;
        mAdId = adId;
        switch (platform) {
            case 0:
                mAdLoaderForAdMob = new AdLoader.Builder(context, adId)
                        .forNativeAd(unifiedNativeAd -> {
                            onAdLoaded(unifiedNativeAd);
                            unifiedNativeAd.setOnPaidEventListener(this::onAdPaid);
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                VadNativeAd.this.onAdClosed();
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                VadNativeAd.this.onAdFailedToLoad(loadAdError.getCode());
                            }

                            @Override
                            public void onAdOpened() {
                                VadNativeAd.this.onAdOpened();
                            }

                            @Override
                            public void onAdClicked() {
                                VadNativeAd.this.onAdClicked();
                            }

                            @Override
                            public void onAdImpression() {
                                VadNativeAd.this.onAdImpression();
                            }
                        })
                        .build();
                break;
            case 1:
                // Platform 1 builds the same kind of AdLoader as platform 0, with the same
                // callbacks.
                mAdLoaderForAdMob = new AdLoader.Builder(context, adId)
                        .forNativeAd(unifiedNativeAd -> {
                            onAdLoaded(unifiedNativeAd);

                            unifiedNativeAd.setOnPaidEventListener(this::onAdPaid);
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                VadNativeAd.this.onAdClosed();
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                VadNativeAd.this.onAdFailedToLoad(loadAdError.getCode());
                            }

                            @Override
                            public void onAdOpened() {
                                VadNativeAd.this.onAdOpened();
                            }

                            @Override
                            public void onAdClicked() {
                                VadNativeAd.this.onAdClicked();
                            }

                            @Override
                            public void onAdImpression() {
                                VadNativeAd.this.onAdImpression();
                            }
                        }).build();
                break;
            default:
                throw new RuntimeException();
        }
    }

    public String getAdId() {
        return mAdId;
    }

    public int getPlatform() {
        return mPlatform;
    }

    public String getAdInfo() {
        return getPlatform() + "@" + getAdId();
    }

    /**
     * Unlike the interstitial wrapper, this does not check isLoaded, so a new request can replace
     * an ad that is still valid.
     */
    public void loadAd() {
        switch (mPlatform) {
            case 0:
            case 1:
                if (isLoading()) {
                    return;
                }

                mAdLoaderForAdMob.loadAd(new AdRequest.Builder().build());
                // Listeners are told about the load start only after the request has been handed
                // to the loader.
                onAdLoad();
                break;
            default:
                throw new RuntimeException();
        }
    }

    public boolean isLoaded() {
        switch (mPlatform) {
            case 0:
            case 1:
                // The limit is 50*60*1000 = 3,000,000 ms. An ad loaded at 1,000,000 ms is expired
                // at 4,000,001 ms (d = 3,000,001), but not at exactly 4,000,000 ms.
                long d = SystemClock.elapsedRealtime() - mLastLoadedTs;
                boolean isExpired = d > 50 * 60 * 1000;
                return mNativeAdForAdMob != null && !isExpired;
            default:
                throw new RuntimeException();
        }
    }

    public boolean isLoading() {
        switch (mPlatform) {
            case 0:
            case 1:
                // Loading state comes from the SDK loader itself rather than from a local flag.
                return mAdLoaderForAdMob.isLoading();
            default:
                throw new RuntimeException();
        }
    }

    public void setVadListener1(VadAdListener vadListener) {
        mVadAdListener1 = vadListener;
    }

    public void setVadListener2(VadAdListener vadListener) {
        mVadAdListener2 = vadListener;
    }

    /**
     * Returns the held ad without the age check, so callers should use isLoaded to tell whether it
     * is still fresh.
     */
    public NativeAd getNativeAd() {
        switch (mPlatform) {
            case 0:
            case 1:
                return mNativeAdForAdMob;
            default:
                throw new RuntimeException();
        }
    }

    private void onAdLoad() {
        LogUtils.i(TAG, getAdInfo() + ": loadAd");
        if (null != mVadAdListener1) {
            mVadAdListener1.onAdLoad();
        }

        if (null != mVadAdListener2) {
            mVadAdListener2.onAdLoad();
        }
    }
    private void onAdLoaded(NativeAd nativeAd) {
        LogUtils.i(TAG, getAdInfo() + ": onAdLoaded");
        // The timestamp is set before the ad is stored, so the 50-minute window in isLoaded starts
        // from this delivery.
        mLastLoadedTs = SystemClock.elapsedRealtime();
        switch (mPlatform) {
            case 0:
            case 1:
                if (mAdLoaderForAdMob != null) {
                    if (mNativeAdForAdMob != null) {
                        // The previous ad is destroyed before the new one takes its place, so its
                        // resources are released.
                        mNativeAdForAdMob.destroy();
                    }
                    mNativeAdForAdMob = nativeAd;
                }
                break;
            default:
                throw new RuntimeException();
        }

        if (null != mVadAdListener1) {
            mVadAdListener1.onAdLoaded();
        }

        if (null != mVadAdListener2) {
            mVadAdListener2.onAdLoaded();
        }
    }

    /**
     * Only the numeric error code reaches listeners; the SDK message is not forwarded.
     */
    private void onAdFailedToLoad(int errorCode) {
        LogUtils.i(TAG, getAdInfo() + ": onAdFailedToLoad@" + errorCode);
        if (null != mVadAdListener1) {
            mVadAdListener1.onAdFailedToLoad(errorCode);
        }

        if (null != mVadAdListener2) {
            mVadAdListener2.onAdFailedToLoad(errorCode);
        }
    }

    private void onAdClosed() {
        LogUtils.i(TAG, getAdInfo() + ": onAdClosed");
        if (null != mVadAdListener1) {
            mVadAdListener1.onAdClosed();
        }

        if (null != mVadAdListener2) {
            mVadAdListener2.onAdClosed();
        }
    }

    private void onAdOpened() {
        LogUtils.i(TAG, getAdInfo() + ": onAdOpened");
        if (null != mVadAdListener1) {
            mVadAdListener1.onAdOpened();
        }

        if (null != mVadAdListener2) {
            mVadAdListener2.onAdOpened();
        }
    }

    private void onAdClicked() {
        LogUtils.i(TAG, getAdInfo() + ": onAdClicked");
        if (null != mVadAdListener1) {
            mVadAdListener1.onAdClicked();
        }

        if (null != mVadAdListener2) {
            mVadAdListener2.onAdClicked();
        }
    }

    private void onAdImpression() {
        LogUtils.i(TAG, getAdInfo() + ": onAdImpression");
        if (null != mVadAdListener1) {
            mVadAdListener1.onAdImpression();
        }

        if (null != mVadAdListener2) {
            mVadAdListener2.onAdImpression();
        }
    }

    /**
     * A null value is ignored; otherwise precision, currency code and value in micros are
     * forwarded unchanged.
     */
    private void onAdPaid(AdValue adValue) {
        if (adValue == null) {
            return;
        }
        int precisionType = adValue.getPrecisionType();
        String currencyCode = adValue.getCurrencyCode();
        long valueMicros = adValue.getValueMicros();

        LogUtils.i(TAG, getAdInfo() + ": onAdPaid@" + "precisionType: "+ precisionType+", currencyCode: " + currencyCode + ", valueMicros: " + valueMicros);
        if (null != mVadAdListener1) {
            mVadAdListener1.onAdPaid(precisionType, currencyCode, valueMicros);
        }

        if (null != mVadAdListener2) {
            mVadAdListener2.onAdPaid(precisionType, currencyCode, valueMicros);
        }
    }

    /**
     * Retry budget kept for callers, starting at 3; nothing in this class changes it except these
     * setters.
     */
    public void resetRetryTimes() {
        mRetryTimes = 3;
    }

    public int getRetryTimes() {
        return mRetryTimes;
    }

    public void setRetryTimes(int retryTimes) {
        mRetryTimes = retryTimes;
    }

    /**
     * Requires adView to contain views with the ad_media, ad_headline, ad_body, ad_call_to_action,
     * ad_app_icon, ad_price, ad_stars, ad_store and ad_advertiser ids. They must be a MediaView,
     * TextViews, a Button, an ImageView and a RatingBar as cast below, or the casts fail.
     */
    public static void populateUnifiedNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);
        // Center-crop scales the main image to fill the media view, cutting off any overflow.
        mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        adView.setMediaView(mediaView);

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // The headline and mediaContent are guaranteed to be in every NativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // These assets aren't guaranteed to be in every NativeAd, so it's important to
        // check before trying to display them.

        if (nativeAd.getBody() == null) {
            // Each optional asset is set to GONE when absent and back to VISIBLE when present, so
            // a reused view does not keep visibility left over from an earlier ad.
            adView.getBodyView().setVisibility(View.GONE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            // The drawable is set before the view is made visible; the order does not change the
            // result.
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            // The rating arrives as a Double and is narrowed to float for the RatingBar.
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);

        // Get the video controller for the ad. One will always be provided, even if the ad doesn't
        // have a video asset.
        VideoController videoController = nativeAd.getMediaContent().getVideoController();

        // The registered callback only passes onVideoEnd on to the default behaviour, so no video
        // events are acted on here.
        if (videoController.hasVideoContent()) {
            // Create a new VideoLifecycleCallbacks object and pass it to the VideoController. The
            // VideoController will call methods on this object when events occur in the video
            // lifecycle.
            videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }

    /**
     * Releases and clears the held ad but keeps the loader, so loadAd can still be called
     * afterwards; an unknown platform code throws.
     */
    public void destroy() {
        switch (mPlatform) {
            case 0:
            case 1:
                if (mAdLoaderForAdMob != null) {
                    if (mNativeAdForAdMob != null) {
                        mNativeAdForAdMob.destroy();
                    }
                    mNativeAdForAdMob = null;
                }
                break;
            default:
                throw new RuntimeException();
        }
    }

}
