/*
 * Shows ads for one host activity through the wrapped presenter, with one showing flag so that a
 * new open, interstitial or rewarded show is refused while the flag is set. Each show call makes a
 * fresh sequence id, asks the presenter whether an ad is loaded for the location and type code,
 * and reports the attempt. It then sets the flag, installs a per-call listener on the presenter
 * and calls showAd. The listener sends each event to reporting with the same location, type code
 * and sequence id. When no interstitial is loaded, it instead picks an entry from a remote-config
 * list and starts an in-house full-screen activity.
 */
package com.galvozo.netcapsule.vad.helper;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.galvozo.netcapsule.base.utils.UUIDUtils;
import com.galvozo.netcapsule.config.RemoteConfigManager;
import com.galvozo.netcapsule.report.AdReportUtils;
import com.galvozo.netcapsule.ui.ad.IPreBuildAdCloseListener;
import com.galvozo.netcapsule.ui.ad.OwnInterstitialAdActivity;
import com.galvozo.netcapsule.utils.AdUtils;
import com.galvozo.netcapsule.vad.VadPresenter;
import com.galvozo.netcapsule.vad.VadSeqManager;
import com.galvozo.netcapsule.vad.adtype.VadInterstitialAd;
import com.galvozo.netcapsule.vad.adtype.VadRewardedAd;
import com.galvozo.netcapsule.vad.beans.OwnInterstitialAdRandom;
import com.galvozo.netcapsule.vad.listener.VadShowAdListener;
import com.galvozo.netcapsule.vad.quality.VadQualityManager;
import com.galvozo.netcapsule.vad.view.VadNativeAdView;

import java.util.List;
import java.util.Map;

/**
 * 包装VadPresenter，负责广告的展示与上报，生命周期跟随宿主Activity
 */
public class VadPresenterWrapper {
    /**
     * Set before a show starts and cleared in close callbacks; while true, showOpenAd and
     * showInterstitialAd return at once and showRewardedAd returns null.
     */
    private boolean mAdShowing = false;
    private AppCompatActivity mHostActivity;
    /**
     * Application context handed to the reporting and manager singletons.
     */
    private Context mAppContext;
    private VadPresenter mVadPresenter;

    /**
     * Each wrapper builds its own presenter on the host activity, so loaded state and listeners
     * belong to that presenter.
     */
    public VadPresenterWrapper(AppCompatActivity host) {
        mHostActivity = host;
        mAppContext = host.getApplicationContext();
        mVadPresenter = new VadPresenter(mHostActivity);
    }

    public boolean isAdShowing() {
        return mAdShowing;
    }

    /**
     * Uses type code 4; when nothing is loaded it reports a failure with platform -1 and code
     * "10001", then returns without setting the flag.
     */
    public void showOpenAd(@NonNull String location, @Nullable IAdShowListener listener) {
        if (mAdShowing) {
            return;
        }

        // One sequence id per attempt ties together every report for this show, from reportToShow
        // through close.
        String seq = UUIDUtils.generateUUID();
        boolean isLoaded = mVadPresenter.isAdLoaded(location, 4);
        // Sent before the loaded check, so every attempt is recorded, with isLoaded telling
        // whether an ad was ready.
        AdReportUtils.reportToShow(mAppContext, location, 4, seq, isLoaded);

        if (!isLoaded) {
            AdReportUtils.reportFailToShow(mAppContext, location, 4, -1, "", seq, "", "10001", "no ad loaded");
            return;
        }

        // Set before showAd so that a show call made while this ad is on screen returns early.
        mAdShowing = true;
        VadShowAdListener showAdListener = new VadShowAdListener() {
        };

        mVadPresenter.setVadShowAdListener(showAdListener, location, 4);
        mVadPresenter.showAd(location, 4);
    }

    public void showInterstitialAd(@NonNull String location) {
        showInterstitialAd(location, null);
    }

    /**
     * Interstitial path with type code 1; the optional listener is told of open, paid and close.
     */
    public void showInterstitialAd(@NonNull String location, @Nullable IAdShowListener listener) {
        if (mAdShowing) {
            return;
        }

        String seq = UUIDUtils.generateUUID();
        boolean isLoaded = mVadPresenter.isAdLoaded(location, 1);
        AdReportUtils.reportToShow(mAppContext, location, 1, seq, isLoaded);

        if (!isLoaded) {
            // Runs when the in-house ad closes and only clears the flag; no close report or
            // external listener call happens on this path.
            IPreBuildAdCloseListener preBuildAdCloseListener = new IPreBuildAdCloseListener() {
                @Override
                public void preBuildAdClosed() {
                    mAdShowing = false;
                }
            };

            // Gson returns null for a null JSON string, which is why the list is checked before
            // use.
            String cfgStr = RemoteConfigManager.getInstance().getOwnInterstitialAdConfigRandom();
            List<OwnInterstitialAdRandom> list = new GsonBuilder().create().fromJson(cfgStr, new TypeToken<List<OwnInterstitialAdRandom>>() {
            }.getType());
            if (list != null) {
                // If no entry is chosen, the method returns with the flag still false and no
                // failure report.
                OwnInterstitialAdRandom thisTime = AdUtils.findTheMostSuitableOwnInterstitialAdRandom(list);
                if (thisTime == null) {
                    return;
                }
                // The chosen entry carries this call's location and sequence id into the activity
                // through the Intent extra.
                thisTime.setLocation(location);
                thisTime.setSeq(seq);
                mAdShowing = true;

                Intent intentActivity = new Intent(mHostActivity, OwnInterstitialAdActivity.class);
                intentActivity.putExtra("own_interstitial_ad_cfg", thisTime);
                // The close callback travels through a static field, not the Intent; each launch
                // overwrites the previous one.
                OwnInterstitialAdActivity.sListener = preBuildAdCloseListener;
                mHostActivity.startActivity(intentActivity);
            }
            // Every not-loaded case ends here, so the presenter path below runs only when an ad is
            // loaded.
            return;
        }

        VadShowAdListener showAdListener = new VadShowAdListener() {
            @Override
            public void onAdClosed(VadInterstitialAd interstitialAd) {
                // The flag is cleared before the external listener runs, so that listener can
                // start another show from onAdClosed.
                VadSeqManager.getInstance(mAppContext).logDismissForNeededAd();
                AdReportUtils.reportAdClosed(mAppContext, location, 1, interstitialAd.getPlatform(), interstitialAd.getAdId(), seq);
                mAdShowing = false;
                if (listener != null) {
                    listener.onAdClosed();
                }
            }

            @Override
            public void onAdShow(VadInterstitialAd interstitialAd) {
                AdReportUtils.reportShow(mAppContext, location, 1, interstitialAd.getPlatform(), interstitialAd.getAdId(), seq);
                VadQualityManager.getInstance(mAppContext).logReportShow(location, 1, interstitialAd.getPlatform(), interstitialAd.getAdId(), seq);
                if (listener != null) {
                    listener.onAdOpened(interstitialAd);
                }
            }

            @Override
            public void onAdFailedToShow(VadInterstitialAd interstitialAd, String adFormat, int errorCode, String message) {
                // A failed show is only reported; the external listener gets no callback.
                AdReportUtils.reportFailToShow(mAppContext, location, 1, interstitialAd.getPlatform(), interstitialAd.getAdId(), seq, adFormat, errorCode + "", message);
            }

            @Override
            public void onAdPaid(VadInterstitialAd interstitialAd, int precisionType, String currencyCode, long valueMicros) {
                AdReportUtils.reportPaid(mAppContext, location, 1, interstitialAd.getPlatform(), interstitialAd.getAdId(), seq, precisionType, currencyCode, valueMicros);
                if (listener != null) {
                    listener.onAdPaid(interstitialAd, precisionType, currencyCode, valueMicros);
                }
            }

            @Override
            public void onAdImpression(VadInterstitialAd interstitialAd) {
                VadSeqManager.getInstance(mAppContext).logShowForNeededAd(location, 1,
                        interstitialAd.getPlatform(), interstitialAd.getAdId(), seq);
                AdReportUtils.reportImpression(mAppContext, location, 1, interstitialAd.getPlatform(), interstitialAd.getAdId(), seq);
            }
        };

        // The listener is installed before showAd, so callbacks fired during showAd reach this
        // call's listener.
        mAdShowing = true;
        mVadPresenter.setVadShowAdListener(showAdListener, location, 1);
        mVadPresenter.showAd(location, 1);
    }

    /**
     * Returns null when a show is running or no ad is loaded. Otherwise it returns a LiveData that
     * gets one value on close: true if an impression arrived first, false if not. For example,
     * impression then close gives true; close alone gives false.
     */
    public LiveData<Boolean> showRewardedAd(@NonNull String location) {
        if (mAdShowing) {
            return null;
        }

        String seq = UUIDUtils.generateUUID();
        boolean isLoaded = mVadPresenter.isAdLoaded(location, 3);
        AdReportUtils.reportToShow(mAppContext, location, 3, seq, isLoaded);

        if (!isLoaded) {
            AdReportUtils.reportFailToShow(mAppContext, location, 3, -1, "", seq, "", "10001", "no ad loaded");
            return null;
        }
        mAdShowing = true;

        MutableLiveData<Boolean> result = new MutableLiveData<>();
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals; onAdImpression sets it and onAdClosed reads it.
        boolean[] shown = {false};

        mVadPresenter.setVadShowAdListener(new VadShowAdListener() {
            @Override
            public void onAdClosed(VadRewardedAd vadRewardedAd) {
                AdReportUtils.reportAdClosed(mAppContext, location, 3, vadRewardedAd.getPlatform(), vadRewardedAd.getAdId(), seq);
                // LiveData.setValue must run on the main thread; the result is published before
                // the flag is cleared.
                result.setValue(shown[0]);
                mAdShowing = false;
            }

            @Override
            public void onAdShow(VadRewardedAd vadRewardedAd) {
                AdReportUtils.reportShow(mAppContext, location, 3, vadRewardedAd.getPlatform(), vadRewardedAd.getAdId(), seq);
            }

            @Override
            public void onAdFailedToShow(VadRewardedAd vadRewardedAd, String adFormat, int errorCode, String message) {
                AdReportUtils.reportFailToShow(mAppContext, location, 3, vadRewardedAd.getPlatform(), vadRewardedAd.getAdId(), seq, adFormat, "" + errorCode, message);
            }

            @Override
            public void onAdImpression(VadRewardedAd vadRewardedAd) {
                AdReportUtils.reportImpression(mAppContext, location, 3, vadRewardedAd.getPlatform(), vadRewardedAd.getAdId(), seq);
                shown[0] = true;
            }

            @Override
            public void onAdRewarded(VadRewardedAd vadRewardedAd) {
                AdReportUtils.reportRewarded(mAppContext, location, 3, vadRewardedAd.getPlatform(), vadRewardedAd.getAdId(), seq);
                //激励广告同时上报转化
                AdReportUtils.reportConversionByRewarded(mAppContext, vadRewardedAd.getAdId(), 3, vadRewardedAd.getPlatform(), location, seq);
            }

            @Override
            public void onAdPaid(VadRewardedAd vadRewardedAd, int precisionType, String currencyCode, long valueMicros) {
                AdReportUtils.reportPaid(mAppContext, location, 3, vadRewardedAd.getPlatform(), vadRewardedAd.getAdId(), seq, precisionType, currencyCode, valueMicros);
            }
        }, location, 3);

        mVadPresenter.showAd(location, 3);

        // Returned before any callback runs, so observers see no value until the ad closes.
        return result;
    }

    /**
     * Passes any type code straight to the presenter, with no busy check.
     */
    public boolean isLoaded(@NonNull String location, int adType) {
        return mVadPresenter.isAdLoaded(location, adType);
    }

    public LiveData<Map<String, Boolean>> getVadAdsAsLiveData() {
        return mVadPresenter.getVadAdsAsLiveData();
    }

    public VadNativeAdView getVadNativeAdView(@NonNull String location) {
        return mVadPresenter.getVadNativeAdView(location);
    }

    public void updateConfig() {
        mVadPresenter.updateConfig();
    }

    /**
     * 外部监听插屏广告的展示状态
     *
     */
    public interface IAdShowListener {
        void onAdClosed();
        void onAdOpened(VadInterstitialAd interstitialAd);
        void onAdPaid(VadInterstitialAd interstitialAd, int precisionType, String currencyCode, long valueMicros);
    }
}
