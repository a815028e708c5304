/*
 * Builds interstitial ad wrappers from enabled AdMob or Ad Manager units, puts each new one at the
 * front of a shared list, then trims the list against capacity counters kept in VstoreManager for
 * the given type. loadAd either starts every ad at once or runs a waterfall from index 0 that
 * moves on when one fails, while each ad's own failure handler retries after a growing delay. show
 * plays the first loaded ad in list order, and ad events go to the show listener and, for closes,
 * the loaded listener. Loads wait on the core service connection, and destroy stops loads and
 * shows.
 */
package com.galvozo.netcapsule.vad.presenter;

import android.app.Activity;

import com.galvozo.base.vstore.VstoreManager;
import com.galvozo.netcapsule.MainApplication;
import com.galvozo.netcapsule.base.utils.BuildConfigUtils;
import com.galvozo.netcapsule.base.utils.ThreadUtils;
import com.galvozo.netcapsule.vad.adtype.VadInterstitialAd;
import com.galvozo.netcapsule.vad.beans.AdCfg;
import com.galvozo.netcapsule.vad.beans.UnitAdCfg;
import com.galvozo.netcapsule.vad.listener.VadAdListener;
import com.galvozo.netcapsule.vad.listener.VadAdLoadedListener;
import com.galvozo.netcapsule.vad.listener.VadShowAdListener;
import com.galvozo.netcapsule.vad.platform.AdmobPlatformUtils;
import com.galvozo.netcapsule.vad.platform.AdxPlatformUtils;
import com.galvozo.tahiti.TahitiCoreServiceStateInfoManager;

import java.util.ArrayList;
import java.util.List;

public class VadInterstitialAdExtPresenter {

    /**
     * Newest ads sit at the front; isLoaded, show and the waterfall all walk it from index 0.
     */
    private List<VadInterstitialAd> mVadInterstitialAds = new ArrayList<>();

    private Activity mActivity;
    private AdCfg mAdCfg;
    private VadShowAdListener mVadShowAdListener = null;
    private VadAdLoadedListener mVadAdLoadedListener = null;

    private boolean mDestroyed = false;

    public VadInterstitialAdExtPresenter(Activity context, AdCfg adCfg, int type) {
        mActivity = context;
        updateInterstitialAd(adCfg, type);
    }

    /**
     * Can be called again after construction: it swaps in the new config and adds its ads in front
     * of the ones already held, which stay unless the resize drops them.
     */
    public void updateInterstitialAd(AdCfg adCfg, int type) {
        mAdCfg = adCfg;

        for (UnitAdCfg unitAdCfg : mAdCfg.getUnitAdCfgList()) {
            if (!unitAdCfg.isEnable()) {
                continue;
            }

            // only enabled AdMob (0) or Ad Manager (1) units are kept
            if (!(unitAdCfg.getPlatform() == 0 && AdmobPlatformUtils.isInterstitialAdEnable()
                    || unitAdCfg.getPlatform() == 1 && AdxPlatformUtils.isInterstitialAdEnable())) {
                continue;
            }

            String adId;
            // Debug builds use a fixed test unit id in place of the configured one.
            if (BuildConfigUtils.getDebug(mActivity)) {
                adId = "ca-app-pub-3940256099942544/1033173712";
            } else {
                adId = unitAdCfg.getId();
            }

            VadInterstitialAd vadInterstitialAd = new VadInterstitialAd(mActivity, unitAdCfg.getPlatform(), mAdCfg.getAdType(), adId);
            if (unitAdCfg.getPlatform() != 200) {
                vadInterstitialAd.setVadListener1(new VadAdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Retries stop once the counter reaches zero.
                        if (vadInterstitialAd.getRetryTimes() <= 0) {
                            return;
                        }

                        // The wait grows as the counter drops: with 3 retries left the next load
                        // runs after 1 s, then 2 s with 2 left, then 3 s with 1 left, after which
                        // the handler stops.
                        final int retryTimes = vadInterstitialAd.getRetryTimes();
                        ThreadUtils.delayRunOnMainThread(() -> {
                            // The counter is decremented only when the delayed task runs, and
                            // doLoad still checks destroy and the core service at that moment.
                            vadInterstitialAd.setRetryTimes(retryTimes - 1);
                            doLoad(vadInterstitialAd);
                        }, (4 - retryTimes) * 1000L);
                    }

                    @Override
                    public void onAdFailToShow(String domain, int code, String description) {
                        if (mVadShowAdListener != null) {
                            mVadShowAdListener.onAdFailedToShow(vadInterstitialAd, domain, code, description);
                        }
                    }

                    @Override
                    public void onAdPaid(int precisionType, String currencyCode, long valueMicros) {
                        if (mVadShowAdListener != null) {
                            mVadShowAdListener.onAdPaid(vadInterstitialAd, precisionType, currencyCode, valueMicros);
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        if (mVadShowAdListener != null) {
                            mVadShowAdListener.onAdImpression(vadInterstitialAd);
                        }
                    }

                    @Override
                    public void onAdShow() {
                        if (mVadShowAdListener != null) {
                            mVadShowAdListener.onAdShow(vadInterstitialAd);
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        // A close notifies the loaded listener before the show listener.
                        if (mVadAdLoadedListener != null) {
                            mVadAdLoadedListener.onAdClosed();
                        }

                        if (mVadShowAdListener != null) {
                            mVadShowAdListener.onAdClosed(vadInterstitialAd);
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        // A successful load tells the core service state manager that it is
                        // connected.
                        TahitiCoreServiceStateInfoManager.getInstance(MainApplication.getContext()).notifyConnected();
                    }

                    @Override
                    public void onAdLoad() {
                    }
                });
            }
            // Inserting at index 0 reverses config order: units A then B give [B, A, ...older
            // ads].
            mVadInterstitialAds.add(0, vadInterstitialAd);
        }
        resizeVadInterstitialAds(type);
    }

    // Trims the ad list to the stored capacity plus the newly added count, then records the new capacity.
    private void resizeVadInterstitialAds(int type) {
        VstoreManager vstoreManager = VstoreManager.getInstance(mActivity);

        String newCapacityKey;
        String capacityKey;
        // Types 1 and 2 have their own key pairs; any other type falls back to the third pair.
        if (type == 1) {
            newCapacityKey = "key_config_interstitial_ad_count_new";
            capacityKey = "key_config_interstitial_ad_count";
        } else if (type == 2) {
            newCapacityKey = "key_config_interstitial_ad_count_new_2";
            capacityKey = "key_config_interstitial_ad_count_2";
        } else {
            newCapacityKey = "key_config_interstitial_ad_count_new_3";
            capacityKey = "key_config_interstitial_ad_count_3";
        }

        int newCapacity = vstoreManager.decode(true, newCapacityKey, 0);
        // A pending count of zero means nothing to apply, so the list is left whole and the stored
        // capacity is not changed.
        if (newCapacity == 0) {
            return;
        }

        int capacity = vstoreManager.decode(true, capacityKey, 0);
        // Example: pending 2 and stored 1 give 3; a list of 5 keeps its first three, the newest,
        // while a list of 2 is shorter than the total and ends up empty.
        long count = newCapacity + capacity;
        List<VadInterstitialAd> vadInterstitialAdList = new ArrayList<>();
        if (mVadInterstitialAds.size() >= count) {
            for (int i = 0; i < count; i++) {
                vadInterstitialAdList.add(mVadInterstitialAds.get(i));
            }
        }

        mVadInterstitialAds.clear();
        mVadInterstitialAds.addAll(vadInterstitialAdList);
        vadInterstitialAdList.clear();

        // Zeroing the pending count makes the trim apply once, and the pending value becomes the
        // stored capacity for the next call.
        vstoreManager.encode(true, newCapacityKey, 0L);
        vstoreManager.encode(true, capacityKey, newCapacity);
    }

    /**
     * True if any ad in the list is loaded; an empty list gives false.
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
        // Parallel mode is read from the config last passed to updateInterstitialAd.
        if (mAdCfg.isParallel()) {
            loadAdWithParallel();
        } else {
            loadAdByIndex(0);
        }
    }

    public void loadAdWithParallel() {
        for (VadInterstitialAd vadInterstitialAd : mVadInterstitialAds) {
            vadInterstitialAd.resetRetryTimes();
            doLoad(vadInterstitialAd);
        }
    }

    /**
     * Runs the waterfall: stops past the end, at a platform 200 ad, or at an ad already loaded, so
     * later indexes are only tried after a failure.
     */
    private void loadAdByIndex(int index) {
        if (index >= mVadInterstitialAds.size()) {
            return;
        }

        VadInterstitialAd vadInterstitialAd = mVadInterstitialAds.get(index);
        if (vadInterstitialAd.getPlatform() == 200) {
            return;
        }

        if (vadInterstitialAd.isLoaded()) {
            return;
        }

        // The handler is set before the isLoading check so an ad that is already loading still
        // hands off to the next index if it fails.
        vadInterstitialAd.setVadListener2(new VadAdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                loadAdByIndex(index + 1);
            }
        });
        if (vadInterstitialAd.isLoading()) {
            return;
        }

        // Each waterfall step starts with a fresh retry counter.
        vadInterstitialAd.resetRetryTimes();
        doLoad(vadInterstitialAd);
    }

    public void setVadAdLoadedListener(VadAdLoadedListener vadAdLoadedListener) {
        mVadAdLoadedListener = vadAdLoadedListener;
    }

    /**
     * Shows only the first loaded ad in list order; nothing happens when none is loaded.
     */
    public void show() {
        for (VadInterstitialAd vadInterstitialAd : mVadInterstitialAds) {
            if (!vadInterstitialAd.isLoaded()) {
                continue;
            }

            doShow(vadInterstitialAd);
            break;
        }
    }

    public void setVadShowAdListener(VadShowAdListener vadShowAdListener) {
        mVadShowAdListener = vadShowAdListener;
    }

    private void doLoad(VadInterstitialAd vadInterstitialAd) {
        if (mDestroyed) {
            return;
        }

        // When the core service is not connected for real the load is skipped, and nothing here
        // schedules another attempt.
        if (TahitiCoreServiceStateInfoManager.getInstance(mActivity).getCoreServiceConnectedForReal()) {
            vadInterstitialAd.loadAd();
        }
    }

    private void doShow(VadInterstitialAd vadInterstitialAd) {
        if (mDestroyed) {
            return;
        }

        vadInterstitialAd.show();
    }

    /**
     * Only sets the flag, so pending retries and later load or show calls do nothing; the ads
     * themselves are not released here.
     */
    public void destroy() {
        mDestroyed = true;
    }

}
