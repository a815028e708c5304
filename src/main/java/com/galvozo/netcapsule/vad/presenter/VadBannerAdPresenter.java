/*
 * Creates a banner ad view for each enabled unit when banners are switched on, attaches it to the
 * given container and immediately requests an ad sized to the screen width. Every listener
 * callback reports to AdReportUtils with ad type 0, the caller's location, the unit's platform and
 * ad id, and mSeq. Each impression renews mSeq, so later click, paid, closed and opened reports
 * share that impression's id. Each qualifying unit replaces the container's children and the view
 * field, so only the last one stays attached and is what destroy releases.
 */
package com.galvozo.netcapsule.vad.presenter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.galvozo.netcapsule.base.utils.BuildConfigUtils;
import com.galvozo.netcapsule.base.utils.LogUtils;
import com.galvozo.netcapsule.base.utils.UUIDUtils;
import com.galvozo.netcapsule.report.AdReportUtils;
import com.galvozo.netcapsule.vad.beans.AdCfg;
import com.galvozo.netcapsule.vad.beans.UnitAdCfg;
import com.galvozo.netcapsule.vad.platform.AdmobPlatformUtils;
import com.galvozo.netcapsule.vad.platform.TestAdUtils;

public class VadBannerAdPresenter {

    private static final String TAG = "VadBannerAdPresenter";

    private AdCfg mAdCfg;
    private Activity mHostActivity;
    /**
     * Null when no unit passes the filters; otherwise the view from the last qualifying unit,
     * which onAdLoaded and destroy both use.
     */
    private BaseAdView mAdmobBannerAdView;
    /**
     * Stays null until the first impression, so clicks or revenue reported before one carry no
     * sequence id.
     */
    private String mSeq = null;
    private boolean mDestroyed = false;

    public VadBannerAdPresenter(Activity activity, AdCfg adCfg, String location, ViewGroup bannerContainer) {
        mHostActivity = activity;
        mAdCfg = adCfg;

        for (UnitAdCfg unitAdCfg : mAdCfg.getUnitAdCfgList()) {
            if (!unitAdCfg.isEnable()) {
                continue;
            }

            // This switch does not depend on the unit, so when it is off every unit is skipped and
            // no view is built.
            if (!AdmobPlatformUtils.isBannerAdEnable()) {
                continue;
            }

            String adId;
            int platform = unitAdCfg.getPlatform();
            // Debug builds request a generated test id for banner type 0 on this unit's platform
            // instead of the configured id.
            if (BuildConfigUtils.getDebug(mHostActivity)) {
                adId = TestAdUtils.generateTestAdId(0, unitAdCfg.getPlatform());
            } else {
                adId = unitAdCfg.getId();
            }

            // platform 0: AdMob, platform 1: Ad Manager
            if (platform == 0) {
                mAdmobBannerAdView = new AdView(mHostActivity);
            } else if (platform == 1) {
                mAdmobBannerAdView = new AdManagerAdView(mHostActivity);
            } else {
                continue;
            }
            mAdmobBannerAdView.setAdUnitId(adId);
            mAdmobBannerAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    AdReportUtils.reportClick(mHostActivity, location, 0, platform, adId, mSeq);
                }

                @Override
                public void onAdImpression() {
                    mSeq = UUIDUtils.generateUUID();
                    AdReportUtils.reportShow(mHostActivity, location, 0, platform, adId, mSeq);
                    AdReportUtils.reportImpression(mHostActivity, location, 0, platform, adId, mSeq);
                }

                @Override
                public void onAdLoaded() {
                    LogUtils.i(TAG, platform + "@" + adId + ": onAdLoaded");
                    // The paid listener is set once a load succeeds and ignores null values; its
                    // report reuses the current mSeq, tying revenue to the latest impression.
                    mAdmobBannerAdView.setOnPaidEventListener(adValue -> {
                        if (adValue == null) {
                            return;
                        }

                        int precisionType = adValue.getPrecisionType();
                        String currencyCode = adValue.getCurrencyCode();
                        long valueMicros = adValue.getValueMicros();
                        LogUtils.i(TAG, platform + "@" + adId + ": onAdPaid@precisionType: " + precisionType +
                                ", currencyCode: " + currencyCode +
                                ", valueMicros: " + valueMicros);
                        AdReportUtils.reportPaid(mHostActivity, location, 0, platform, adId, mSeq, precisionType, currencyCode, valueMicros);
                    });
                }

                @Override
                public void onAdClosed() {
                    AdReportUtils.reportAdClosed(mHostActivity, location, 0, platform, adId, mSeq);
                }

                @Override
                public void onAdOpened() {
                    // Opening the ad counts as leaving the app, so it reports both a left-app
                    // event and a left-app conversion.
                    AdReportUtils.reportLeftApp(mHostActivity, location, 0, platform, adId, mSeq);
                    AdReportUtils.reportConversionByLeftApp(mHostActivity, adId, 0, platform, location, mSeq);
                    LogUtils.i(TAG, platform + "@" + adId + ": onAdClicked");
                }
            });

            // Clearing first keeps a single banner in the container; a previous unit's view is
            // removed even though its load was already started.
            bannerContainer.removeAllViews();
            bannerContainer.addView(mAdmobBannerAdView);
            doLoad();
        }
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive size; for example 1080 px at
     * density 2.75 gives 392.7, truncated to 392.
     */
    private AdSize getAdmobBannerAdSize() {
        Display display = mHostActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mHostActivity, adWidth);
    }

    /**
     * Sets the size before every request because the view is created without one; after destroy it
     * does nothing.
     */
    private void doLoad() {
        if (mDestroyed) {
            return;
        }
        mAdmobBannerAdView.setAdSize(getAdmobBannerAdSize());
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdmobBannerAdView.loadAd(adRequest);
        LogUtils.i(TAG, "loadAd");
    }

    /**
     * Marks the presenter destroyed so doLoad stops, then destroys the current view if one was
     * created.
     */
    public void destroy() {
        mDestroyed = true;
        if (mAdmobBannerAdView != null) {
            mAdmobBannerAdView.destroy();
        }
    }

}
