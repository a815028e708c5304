/*
 * Builds one rewarded-ad loader per enabled config unit whose platform supports rewarded ads. It
 * then loads them either all at once or one after another, and shows the first one that is ready.
 * Each loader gets a listener, built in the constructor, that retries failed loads after a delay,
 * rechecks the combined loaded state, and forwards show events to whichever show listener is set
 * when the event arrives. In sequential mode a second listener per loader moves loading on to the
 * next unit when one fails. After destroy, doLoad and doShow stop passing calls to the loaders.
 */
package com.galvozo.netcapsule.vad.presenter;

import android.app.Activity;
import android.content.Context;

import com.galvozo.netcapsule.base.utils.BuildConfigUtils;
import com.galvozo.netcapsule.base.utils.ThreadUtils;
import com.galvozo.netcapsule.vad.adtype.VadRewardedAd;
import com.galvozo.netcapsule.vad.beans.AdCfg;
import com.galvozo.netcapsule.vad.beans.UnitAdCfg;
import com.galvozo.netcapsule.vad.listener.VadAdListener;
import com.galvozo.netcapsule.vad.listener.VadAdLoadedListener;
import com.galvozo.netcapsule.vad.listener.VadShowAdListener;
import com.galvozo.netcapsule.vad.platform.AdmobPlatformUtils;
import com.galvozo.netcapsule.vad.platform.AdxPlatformUtils;
import com.galvozo.netcapsule.vad.platform.TestAdUtils;
import com.galvozo.tahiti.TahitiCoreServiceStateInfoManager;

import java.util.ArrayList;
import java.util.List;

public class VadRewardedAdExtPresenter {
    private Context mAppContext = null;
    private AdCfg mAdCfg = null;
    /**
     * Kept in config order, which decides both the sequential load chain and which loaded ad show
     * picks.
     */
    private List<VadRewardedAd> mVadRewardedAds = new ArrayList<>();
    private VadShowAdListener mVadShowAdListener = null;
    private VadAdLoadedListener mVadAdLoadedListener = null;
    /**
     * Last combined loaded state sent to the loaded listener, so onLoadedChanged fires only when
     * that state changes.
     */
    private boolean mIsLoaded = false;
    private boolean mDestroyed = false;

    public VadRewardedAdExtPresenter(Context context, AdCfg adCfg, String location) {
        mAppContext = context.getApplicationContext();
        mAdCfg = adCfg;

        for (UnitAdCfg unitAdCfg : mAdCfg.getUnitAdCfgList()) {
            if (!unitAdCfg.isEnable()) {
                continue;
            }
            // Only AdMob (0) and AdX (1) units with rewarded ads enabled are kept
            if (unitAdCfg.getPlatform() == 0) {
                if (!AdmobPlatformUtils.isVadRewardedAdEnable()) {
                    continue;
                }
            } else if (unitAdCfg.getPlatform() == 1) {
                if (!AdxPlatformUtils.isVadRewardedAdEnable()) {
                    continue;
                }
            } else {
                continue;
            }

            String id;
            // Debug builds replace the configured unit id with a generated test id for the same
            // platform.
            if (BuildConfigUtils.getDebug(context)) {
                id = TestAdUtils.generateTestAdId(3, unitAdCfg.getPlatform());
            } else {
                id = unitAdCfg.getId();
            }

            VadRewardedAd vadRewardedAd = new VadRewardedAd(mAppContext, location, unitAdCfg.getPlatform(), id);

            vadRewardedAd.setVadListener1(new VadAdListener() {
                @Override
                public void onAdLoad() {

                }

                @Override
                public void onAdLoaded() {
                    checkAndNotifyLoadedListener();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // The loader's own counter drives the retries, and the counter is lowered
                    // inside the delayed task. With 3 left, the retry runs after (4 - 3) * 1000 =
                    // 1000 ms and sets the counter to 2. Later failures wait 2000 ms, then 3000
                    // ms, and at 0 nothing is scheduled.
                    int retryTimes = vadRewardedAd.getRetryTimes();
                    if (retryTimes <= 0) {
                        return;
                    }
                    // Retry with a growing delay as the remaining retries drop
                    ThreadUtils.delayRunOnMainThread(() -> {
                        vadRewardedAd.setRetryTimes(retryTimes - 1);
                        doLoad(vadRewardedAd);
                    }, (4 - retryTimes) * 1000L);
                }

                @Override
                public void onAdClosed() {
                    // Closing a shown ad can change whether any loader still holds an ad, so the
                    // combined state is rechecked before the close is forwarded.
                    checkAndNotifyLoadedListener();
                    if (mVadAdLoadedListener != null) {
                        mVadAdLoadedListener.onAdClosed();
                    }

                    if (mVadShowAdListener != null) {
                        mVadShowAdListener.onAdClosed(vadRewardedAd);
                    }
                }

                @Override
                public void onAdImpression() {
                    if (mVadShowAdListener != null) {
                        mVadShowAdListener.onAdImpression(vadRewardedAd);
                    }
                }

                @Override
                public void onAdRewarded() {
                    if (mVadShowAdListener != null) {
                        mVadShowAdListener.onAdRewarded(vadRewardedAd);
                    }
                }

                @Override
                public void onAdFailToShow(String adType, int errorCode, String errorMsg) {
                    if (mVadShowAdListener != null) {
                        mVadShowAdListener.onAdFailedToShow(vadRewardedAd, adType, errorCode, errorMsg);
                    }
                }

                @Override
                public void onAdPaid(int precisionType, String currencyCode, long valueMicros) {
                    if (mVadShowAdListener != null) {
                        mVadShowAdListener.onAdPaid(vadRewardedAd, precisionType, currencyCode, valueMicros);
                    }
                }

                @Override
                public void onAdShow() {
                    if (mVadShowAdListener != null) {
                        mVadShowAdListener.onAdShow(vadRewardedAd);
                    }
                }

                // Opened is forwarded as onAdShow, the same callback that onAdShow uses.
                @Override
                public void onAdOpened() {
                    if (mVadShowAdListener != null) {
                        mVadShowAdListener.onAdShow(vadRewardedAd);
                    }
                }
            });
            mVadRewardedAds.add(vadRewardedAd);
        }
    }

    /**
     * True as soon as any one loader holds an ad, and false when no units were kept.
     */
    public boolean isLoaded() {
        for (VadRewardedAd vadRewardedAd : mVadRewardedAds) {
            if (vadRewardedAd.isLoaded()) {
                return true;
            }
        }
        return false;
    }

    public void loadAd() {
        // Parallel mode resets every loader's retry counter and starts all loads together.
        // Sequential mode starts at the first unit and goes on only through failures.
        if (mAdCfg.isParallel()) {
            for (VadRewardedAd vad : mVadRewardedAds) {
                vad.resetRetryTimes();
                doLoad(vad);
            }
        } else {
            loadAdByIndex(0);
        }
    }

    /**
     * Walks the loaders by index, and each failure calls this again with index + 1. The walk ends
     * past the last loader, at a loader with platform 200, or at one that already holds an ad.
     */
    private void loadAdByIndex(int index) {
        if (index >= mVadRewardedAds.size()) {
            return;
        }
        VadRewardedAd vad = mVadRewardedAds.get(index);
        if (vad.getPlatform() == 200) {
            return;
        }

        if (vad.isLoaded()) {
            return;
        }

        // On failure, fall through to the next unit in order
        vad.setVadListener2(new VadAdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                loadAdByIndex(index + 1);
            }
        });

        // The failure listener is set before this check, so a load already in progress still hands
        // on to the next unit if it fails. Only an idle loader gets its counter reset and a fresh
        // load.
        if (vad.isLoading()) {
            return;
        }

        vad.resetRetryTimes();
        doLoad(vad);
    }

    public void setVadAdLoadedListener(VadAdLoadedListener vadAdLoadedListener) {
        mVadAdLoadedListener = vadAdLoadedListener;
    }

    /**
     * Compares with the stored state. For example, the first loader finishing flips false to true
     * and notifies, while a second finishing leaves it true and sends nothing.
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

    /**
     * Picks the first loaded ad in list order, and does nothing if none is loaded.
     */
    public void show(Activity activity) {
        for (VadRewardedAd vadRewardedAd : mVadRewardedAds) {
            if (vadRewardedAd.isLoaded()) {
                doShow(vadRewardedAd, activity);
                break;
            }
        }
    }

    public void setVadShowAdListener(VadShowAdListener vadShowAdListener) {
        mVadShowAdListener = vadShowAdListener;
    }

    private void doLoad(VadRewardedAd vadRewardedAd) {
        if (mDestroyed) {
            return;
        }
        // When the core service is not connected the load is dropped, not queued, so it only
        // happens on a later loadAd or retry.
        if (TahitiCoreServiceStateInfoManager.getInstance(mAppContext).getCoreServiceConnectedForReal()) {
            vadRewardedAd.loadAd();
        }
    }

    private void doShow(VadRewardedAd vadRewardedAd, Activity activity) {
        if (mDestroyed) {
            return;
        }
        vadRewardedAd.show(activity);
    }

    /**
     * Only sets the flag that doLoad and doShow check; the loaders themselves are not released
     * here.
     */
    public void destroy() {
        mDestroyed = true;
    }
}
