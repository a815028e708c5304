/*
 * Loads and shows interstitial ads across the ad units listed in a configuration. The constructor
 * keeps enabled units that pass the platform check. It gives each one a listener that retries
 * failed loads with growing delays and forwards open, close, click and impression events. loadAd
 * either starts every unit at once or walks the list one unit at a time, moving on when a load
 * fails. show plays the first loaded unit in list order. After destroy, no load, retry or show is
 * started.
 */
package com.galvozo.netcapsule.vad.presenter;

import android.content.Context;

import com.galvozo.netcapsule.base.utils.ThreadUtils;
import com.galvozo.netcapsule.vad.adtype.VadInterstitialAd;
import com.galvozo.netcapsule.vad.beans.AdCfg;
import com.galvozo.netcapsule.vad.beans.UnitAdCfg;
import com.galvozo.netcapsule.vad.listener.VadAdListener;
import com.galvozo.netcapsule.vad.listener.VadAdLoadedListener;
import com.galvozo.netcapsule.vad.listener.VadShowAdListener;
import com.galvozo.netcapsule.vad.platform.AdmobPlatformUtils;

import java.util.ArrayList;
import java.util.List;

public class VadInterstitialAdPresenter {

    /**
     * Units in configuration order; this order sets both the one-by-one load sequence and which
     * loaded unit show picks.
     */
    private List<VadInterstitialAd> mVadInterstitialAds = new ArrayList<>();
    private VadShowAdListener mVadShowAdListener = null;
    private VadAdLoadedListener mVadAdLoadedListener = null;

    /**
     * Set by destroy and never cleared; doLoad and doShow check it.
     */
    private boolean mDestroyed = false;
    private AdCfg mAdCfg;

    public VadInterstitialAdPresenter(Context context, AdCfg adCfg) {
        mAdCfg = adCfg;
        List<UnitAdCfg> unitAdCfgList = adCfg.getUnitAdCfgList();
        for (UnitAdCfg unitAdCfg : unitAdCfgList) {
            if (!unitAdCfg.isEnable()) {
                continue;
            }
            // Only units whose platform value is 0 are kept, and only while AdmobPlatformUtils
            // reports interstitials as enabled.
            if (unitAdCfg.getPlatform() != 0 || !AdmobPlatformUtils.isInterstitialAdEnable()) {
                continue;
            }
            final VadInterstitialAd vadInterstitialAd = new VadInterstitialAd(context, unitAdCfg.getPlatform(), unitAdCfg.getId());
            if (unitAdCfg.getPlatform() != 200) {
                vadInterstitialAd.setVadListener1(new VadAdListener() {
                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Retrying stops once the unit's remaining count reaches zero.
                        if (vadInterstitialAd.getRetryTimes() <= 0) {
                            return;
                        }
                        // The count is captured so that the delay and the decrement use the same
                        // value. With a count of 3, the retry runs after 1 second and leaves 2,
                        // then after 2 seconds leaving 1, then after 3 seconds leaving 0; the next
                        // failure stops.
                        final int tempRetryTimes = vadInterstitialAd.getRetryTimes();
                        ThreadUtils.delayRunOnMainThread(()->{
                            vadInterstitialAd.setRetryTimes(tempRetryTimes - 1);
                            doLoad(vadInterstitialAd);
                        }, 1000L * (4 - tempRetryTimes));
                    }

                    @Override
                    public void onAdOpened() {
                        if (mVadShowAdListener != null) {
                            mVadShowAdListener.onAdOpened(vadInterstitialAd);
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        // On close, the loaded listener is told before the show listener.
                        if (mVadAdLoadedListener != null) {
                            mVadAdLoadedListener.onAdClosed();
                        }
                        if (mVadShowAdListener != null) {
                            mVadShowAdListener.onAdClosed();
                        }
                    }

                    @Override
                    public void onAdLoad() {

                    }

                    @Override
                    public void onAdClicked() {
                        if (mVadShowAdListener != null) {
                            mVadShowAdListener.onAdClicked(vadInterstitialAd);
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        if (mVadShowAdListener != null) {
                            mVadShowAdListener.onAdImpression();
                        }
                    }
                });
            }
            mVadInterstitialAds.add(vadInterstitialAd);
        }
    }

    /**
     * True as soon as any unit holds a ready ad.
     */
    public boolean isLoaded() {
        for (VadInterstitialAd vadInterstitialAd : mVadInterstitialAds) {
            if (vadInterstitialAd.isLoaded()) {
                return true;
            }
        }
        return false;
    }

    public void loadAd() {
        if (mAdCfg.isParallel()) {
            loadAdWithParallel();
        } else {
            loadAdByIndex(0);
        }
    }

    public void loadAdWithParallel() {
        for (VadInterstitialAd vadInterstitialAd : mVadInterstitialAds) {
            // Each parallel load starts with a fresh retry count.
            vadInterstitialAd.resetRetryTimes();
            doLoad(vadInterstitialAd);
        }
    }

    private void loadAdByIndex(int index) {
        // Past the last unit, the sequence simply ends.
        if (index >= mVadInterstitialAds.size()) {
            return;
        }

        final int tempIndex = index;
        VadInterstitialAd vadInterstitialAd = mVadInterstitialAds.get(index);
        // A unit with platform value 200, or one that already holds an ad, ends the sequence here,
        // so later units are not tried.
        if (vadInterstitialAd.getPlatform() == 200) {return;}
        if (vadInterstitialAd.isLoaded()) {return;}
        // On failure, fall through to the next ad unit
        vadInterstitialAd.setVadListener2(new VadAdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                loadAdByIndex(tempIndex + 1);
            }
        });
        // The fall-through listener is set even when the unit is already loading, so a failure of
        // that load still moves on to the next unit; only the new load call is skipped.
        if (vadInterstitialAd.isLoading()) {return;}
        vadInterstitialAd.resetRetryTimes();
        doLoad(vadInterstitialAd);
    }

    public void setVadAdLoadedListener(VadAdLoadedListener vadAdLoadedListener) {
        mVadAdLoadedListener = vadAdLoadedListener;
    }

    public void show() {
        if (mDestroyed) {
            return;
        }
        for (VadInterstitialAd vadInterstitialAd : mVadInterstitialAds) {
            if (vadInterstitialAd.isLoaded()) {
                // Only one ad is shown per call: the first ready one.
                doShow(vadInterstitialAd);
                break;
            }
        }
    }

    public void setVadShowAdListener(VadShowAdListener vadShowAdListener) {
        mVadShowAdListener = vadShowAdListener;
    }

    private void doLoad(VadInterstitialAd vadInterstitialAd) {
        if (mDestroyed) {
            return;
        }
        vadInterstitialAd.loadAd();
    }

    private void doShow(VadInterstitialAd vadInterstitialAd) {
        if (mDestroyed) {
            return;
        }
        vadInterstitialAd.show();
    }

    public void destroy() {
        // Sets only the flag. Units and listeners are kept, but pending retries, new loads and
        // shows all check it and do nothing.
        mDestroyed = true;
    }
}
