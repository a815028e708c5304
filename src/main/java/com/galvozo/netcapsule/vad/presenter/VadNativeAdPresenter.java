/*
 * Creates one native ad wrapper per enabled AdMob or Ad Manager unit, in config order, and shows
 * whichever loads in a single container view inflated up front. Each successful load fills a fresh
 * medium template with that ad and swaps it into the container, and the loaded listener then hears
 * only changes in whether any ad is loaded. Events are reported through AdReportUtils with ad type
 * 2 and an impression sequence id, then passed on to the show listener. Loading runs all ads in
 * parallel or as a waterfall with delayed retries, gated by destroy and the core service
 * connection.
 */
package com.galvozo.netcapsule.vad.presenter;

import android.content.Context;
import android.view.LayoutInflater;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.galvozo.netcapsule.R;
import com.galvozo.netcapsule.base.utils.BuildConfigUtils;
import com.galvozo.netcapsule.base.utils.ThreadUtils;
import com.galvozo.netcapsule.base.utils.UUIDUtils;
import com.galvozo.netcapsule.report.AdReportUtils;
import com.galvozo.netcapsule.vad.adtype.VadNativeAd;
import com.galvozo.netcapsule.vad.beans.AdCfg;
import com.galvozo.netcapsule.vad.beans.UnitAdCfg;
import com.galvozo.netcapsule.vad.listener.VadAdListener;
import com.galvozo.netcapsule.vad.listener.VadAdLoadedListener;
import com.galvozo.netcapsule.vad.listener.VadShowAdListener;
import com.galvozo.netcapsule.vad.platform.AdmobPlatformUtils;
import com.galvozo.netcapsule.vad.platform.AdxPlatformUtils;
import com.galvozo.netcapsule.vad.platform.TestAdUtils;
import com.galvozo.netcapsule.vad.view.VadNativeAdView;
import com.galvozo.tahiti.TahitiCoreServiceStateInfoManager;

import java.util.ArrayList;
import java.util.List;

public class VadNativeAdPresenter {

    /**
     * Application context, used for inflation, reporting and the core service lookup.
     */
    private Context mAppContext;
    private AdCfg mAdCfg;
    private List<VadNativeAd> mVadNativeAds = new ArrayList<>();
    private VadNativeAdView mVadNativeAdView;
    private VadShowAdListener mVadShowAdListener = null;
    private VadAdLoadedListener mVadAdLoadedListener = null;
    /**
     * Renewed on each impression and reused by click, close, open and paid reports until the next
     * one; null before the first.
     */
    private String mSeq = null;

    /**
     * Last loaded state passed to the loaded listener, kept so that only changes are reported.
     */
    private boolean mIsLoaded = false;
    private boolean mDestroyed = false;

    public VadNativeAdPresenter(Context context, AdCfg adCfg, String location) {
        mAppContext = context.getApplicationContext();
        mAdCfg = adCfg;

        // Inflated once; callers get it from getVadNativeAdView, and its contents are replaced on
        // every successful load.
        mVadNativeAdView = (VadNativeAdView) LayoutInflater.from(mAppContext).inflate(R.layout.vad_native_ad_view_layout, null);
        for (UnitAdCfg unitAdCfg : mAdCfg.getUnitAdCfgList()) {
            if (!unitAdCfg.isEnable()) {
                continue;
            }

            // only enabled AdMob (0) or Ad Manager (1) units are kept
            if (!(unitAdCfg.getPlatform() == 0 && AdmobPlatformUtils.isNativeAdEnable()
            || unitAdCfg.getPlatform() == 1 && AdxPlatformUtils.isNativeAdEnable())) {
                continue;
            }

            String adId;
            if (BuildConfigUtils.getDebug(context)) {
                // Debug builds use a generated test id for native type 2 on this unit's platform.
                adId = TestAdUtils.generateTestAdId(2, unitAdCfg.getPlatform());
            } else {
                adId = unitAdCfg.getId();
            }

            // Wrappers are appended, so list order follows config order, unlike the interstitial
            // presenter.
            VadNativeAd vadNativeAd = new VadNativeAd(context, location, unitAdCfg.getPlatform(), adId);
            vadNativeAd.setVadListener1(new VadAdListener() {
                @Override
                public void onAdLoaded() {
                    NativeAd nativeAd = vadNativeAd.getNativeAd();
                    // No view change or notification happens when the wrapper holds no ad.
                    if (nativeAd == null) {
                        return;
                    }

                    NativeAdView nativeAdView = (NativeAdView) LayoutInflater.from(mAppContext).inflate(
                            R.layout.vad_native_medium_template_view, null);
                    VadNativeAd.populateUnifiedNativeAdView(nativeAd, nativeAdView);
                    // Whichever ad loaded last is shown; in parallel mode a later load replaces an
                    // earlier one.
                    mVadNativeAdView.removeAllViews();
                    mVadNativeAdView.addView(nativeAdView);
                    checkAndNotifyLoadedListener();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    if (vadNativeAd.getRetryTimes() <= 0) {
                        return;
                    }

                    // The wait grows as the counter drops: with 3 left the next loads run after 1
                    // s, 2 s, then 3 s before the handler stops.
                    final int retryTimes = vadNativeAd.getRetryTimes();
                    ThreadUtils.delayRunOnMainThread(() -> {
                        vadNativeAd.setRetryTimes(retryTimes - 1);
                        doLoad(vadNativeAd);
                    }, (4 - retryTimes) * 1000L);
                }

                @Override
                public void onAdImpression() {
                    // Each impression starts a new sequence id before the show and impression
                    // reports.
                    mSeq = UUIDUtils.generateUUID();
                    AdReportUtils.reportShow(mAppContext, location, 2, vadNativeAd.getPlatform(), vadNativeAd.getAdId(), mSeq);
                    AdReportUtils.reportImpression(mAppContext, location, 2, vadNativeAd.getPlatform(), vadNativeAd.getAdId(), mSeq);

                    if (mVadShowAdListener != null) {
                        mVadShowAdListener.onAdImpression(vadNativeAd);
                    }
                }

                @Override
                public void onAdClicked() {
                    AdReportUtils.reportClick(mAppContext, location, 2, vadNativeAd.getPlatform(), vadNativeAd.getAdId(), mSeq);

                    if (mVadShowAdListener != null) {
                        mVadShowAdListener.onAdClicked(vadNativeAd);
                    }
                }

                @Override
                public void onAdClosed() {
                    AdReportUtils.reportAdClosed(mAppContext, location, 2, vadNativeAd.getPlatform(), vadNativeAd.getAdId(), mSeq);

                    if (mVadShowAdListener != null) {
                        mVadShowAdListener.onAdClosed(vadNativeAd);
                    }
                }

                @Override
                public void onAdOpened() {
                    // Opening counts as leaving the app and is reported as a left-app event plus a
                    // conversion.
                    AdReportUtils.reportLeftApp(mAppContext, location, 2, vadNativeAd.getPlatform(), vadNativeAd.getAdId(), mSeq);
                    AdReportUtils.reportConversionByLeftApp(mAppContext, vadNativeAd.getAdId(), 2, vadNativeAd.getPlatform(), location, mSeq);

                    if (mVadShowAdListener != null) {
                        mVadShowAdListener.onAdOpened(vadNativeAd);
                    }
                }

                @Override
                public void onAdPaid(int precisionType, String currencyCode, long valueMicros) {
                    AdReportUtils.reportPaid(mAppContext, location, 2, vadNativeAd.getPlatform(), vadNativeAd.getAdId(), mSeq, precisionType, currencyCode, valueMicros);
                    
                    if (mVadShowAdListener != null) {
                        mVadShowAdListener.onAdPaid(vadNativeAd, precisionType, currencyCode, valueMicros);
                    }
                }
            });
            mVadNativeAds.add(vadNativeAd);
        }
    }

    public boolean isLoaded() {
        for (VadNativeAd vadNativeAd : mVadNativeAds) {
            if (vadNativeAd.isLoaded()) {
                return true;
            }
        }
        return false;
    }

    public void loadAd() {
        // Parallel mode resets every wrapper's retries and loads them all at once.
        if (mAdCfg.isParallel()) {
            for (VadNativeAd vadNativeAd : mVadNativeAds) {
                vadNativeAd.resetRetryTimes();
                doLoad(vadNativeAd);
            }
        } else {
            loadAdByIndex(0);
        }
    }

    /**
     * Waterfall step: stops past the end or at a platform 200 ad; there is no already-loaded check
     * here, so a loaded ad that is not loading gets loadAd again.
     */
    private void loadAdByIndex(int index) {
        if (index >= mVadNativeAds.size()) {
            return;
        }

        VadNativeAd vadNativeAd = mVadNativeAds.get(index);
        if (vadNativeAd.getPlatform() == 200) {
            return;
        }

        // Set before the isLoading check so an in-flight load still moves on to the next index on
        // failure.
        vadNativeAd.setVadListener2(new VadAdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                loadAdByIndex(index + 1);
            }
        });
        if (vadNativeAd.isLoading()) {
            return;
        }

        vadNativeAd.resetRetryTimes();
        doLoad(vadNativeAd);
    }

    public void setVadAdLoadedListener(VadAdLoadedListener vadAdLoadedListener) {
        mVadAdLoadedListener = vadAdLoadedListener;
    }

    /**
     * Edge-triggered: mIsLoaded starts false, so the first successful load reports true and later
     * loads report nothing. The state is stored even with no listener, so one set afterwards
     * misses that change.
     */
    private void checkAndNotifyLoadedListener() {
        boolean isLoaded = isLoaded();
        if (isLoaded == mIsLoaded) {
            return;
        }
        mIsLoaded = isLoaded;

        if (mVadAdLoadedListener == null) {
            return;
        }

        mVadAdLoadedListener.onLoadedChanged(isLoaded);
    }

    private void doLoad(VadNativeAd vadNativeAd) {
        if (mDestroyed) {
            return;
        }

        // When the core service is not connected for real the load is skipped, and nothing here
        // schedules another attempt.
        if (TahitiCoreServiceStateInfoManager.getInstance(mAppContext).getCoreServiceConnectedForReal()) {
            vadNativeAd.loadAd();
        }
    }

    public void setVadShowAdListener(VadShowAdListener vadShowAdListener) {
        mVadShowAdListener = vadShowAdListener;
    }

    public VadNativeAdView getVadNativeAdView() {
        return mVadNativeAdView;
    }

    /**
     * Sets the flag first so pending retries do nothing, then empties the container and destroys
     * every wrapper.
     */
    public void destroy() {
        mDestroyed = true;
        mVadNativeAdView.removeAllViews();
        for (VadNativeAd vadNativeAd : mVadNativeAds) {
            vadNativeAd.destroy();
        }
    }

}
