/*
 * Owns every ad presenter for one host activity. It builds them from a Gson-parsed configuration
 * and loads them while both the network and the core service are up. Calls are routed by an id
 * string and an integer type: 1 interstitial, 2 native, 3 rewarded, 4 a no-op. Rewarded and native
 * loaded states go into one shared map published as LiveData. A server-supplied configuration can
 * add a test interstitial presenter that takes over interstitial loading and showing while it
 * exists. The activity's start and destroy events drive reloading and teardown.
 */
package com.galvozo.netcapsule.vad;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galvozo.base.vstore.VstoreManager;
import com.galvozo.netcapsule.MainApplication;
import com.galvozo.netcapsule.R;
import com.galvozo.netcapsule.base.net.NetworkManager;
import com.galvozo.netcapsule.base.utils.LiveDataUtils;
import com.galvozo.netcapsule.hi.HiManager;
import com.galvozo.netcapsule.vad.beans.AdCfg;
import com.galvozo.netcapsule.vad.beans.VadCfg;
import com.galvozo.netcapsule.vad.listener.VadAdLoadedListener;
import com.galvozo.netcapsule.vad.listener.VadShowAdListener;
import com.galvozo.netcapsule.vad.platform.AdmobPlatformUtils;
import com.galvozo.netcapsule.vad.platform.AdxPlatformUtils;
import com.galvozo.netcapsule.vad.presenter.VadBannerAdPresenter;
import com.galvozo.netcapsule.vad.presenter.VadInterstitialAdExtPresenter;
import com.galvozo.netcapsule.vad.presenter.VadNativeAdPresenter;
import com.galvozo.netcapsule.vad.presenter.VadRewardedAdExtPresenter;
import com.galvozo.netcapsule.vad.view.VadNativeAdView;
import com.galvozo.netcapsule.vcfg.VcfgManager;
import com.galvozo.tahiti.TahitiCoreServiceStateInfoManager;
import com.galvozo.tahiti.bean.LibAdCfg;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VadPresenter {

    private AppCompatActivity mHostActivity;
    /**
     * Set only by onDestroy and never cleared. Every load path and routing method checks it, so
     * late callbacks leave destroyed presenters alone.
     */
    private boolean mDestroyed;

    public VadPresenter(AppCompatActivity activity) {
        mDestroyed = false;
        mHostActivity = activity;

        Gson gson = new GsonBuilder().create();
        // VcfgManager's value is turned back into text with toString and parsed into VadCfg. It
        // must contain a pool config with both interstitial lists, otherwise the next two lines
        // throw NullPointerException.
        mVadCfg = gson.fromJson(VcfgManager.getInstance(mHostActivity).getVcfg().toString(), VadCfg.class);

        // Both interstitial pool sizes are persisted. updateConfig writes the same sizes under the
        // _new keys, so these keys hold the sizes at construction and those hold the sizes after
        // the last accepted update.
        VstoreManager.getInstance(mHostActivity).encode(true, "key_config_interstitial_ad_count", mVadCfg.getPoolAdCfg().getInterstitialAdExtCfg().getUnitAdCfgList().size());
        VstoreManager.getInstance(mHostActivity).encode(true, "key_config_interstitial_ad_count_2", mVadCfg.getPoolAdCfg().getInterstitialAdExt2Cfg().getUnitAdCfgList().size());
        // Publishes the still-empty shared map. setValue must run on the main thread.
        mVadAdsAsMutableLiveData.setValue(mVadAds);

        // observeForever delivers a value the LiveData already holds straight away, so a test
        // interstitial presenter may exist before the regular ones are built.
        initRefreshServerObserver();

        AdmobPlatformUtils.init(mHostActivity);
        AdxPlatformUtils.init();

        // Every presenter must exist before the observers below are registered, because those
        // observers call the doLoad methods, which dereference them.
        initInterstitialAd();
        initRewardedAd();
        initBannerAd();
        initNativeAd();

        // refresh ad
        mNetworkConnected = NetworkManager.getInstance(mHostActivity).getConnectedAsLiveData();
        mCoreServiceConnected = TahitiCoreServiceStateInfoManager.getInstance(mHostActivity).getCoreServiceConnectedForRealAsLiveData();
        // Each core-service emission reloads interstitial, rewarded and native ads, and each of
        // those loads checks the connection again. The banner is rebuilt only on true; null or
        // false removes it.
        Observer<Boolean> observer = coreServiceConnected -> {
            // 业务接口已经连接才触发广告加载
            doLoadInterstitialAd();
            doLoadRewardedAd();
            doLoadNativeAd();
            if (coreServiceConnected != null && coreServiceConnected) {
                doLoadBannerAd();
            } else {
                unInitBannerAd();
            }
        };
        // Removing first keeps at most one registration of the core-service observer. While the
        // network is down it gets no emissions, but ads already loaded stay in place. Both
        // registrations are tied to the activity and end when it is destroyed.
        mNetworkConnected.observe(mHostActivity, networkConnected -> {
            mCoreServiceConnected.removeObserver(observer);
            if (networkConnected != null && networkConnected) {
                mCoreServiceConnected.observe(mHostActivity, observer);
            }
        });

        // ON_DESTROY tears everything down. Each ON_START reloads, since returning to the activity
        // may follow a shown or expired ad.
        LifecycleEventObserver observer1 = (owner, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                VadPresenter.this.onDestroy();
            }
            if (event == Lifecycle.Event.ON_START) {
                VadPresenter.this.onStart();
            }
        };
        mHostActivity.getLifecycle().addObserver(observer1);
    }

    public void updateConfig() {
        // Nothing is reparsed unless VcfgManager reports an accepted update.
        if (VcfgManager.getInstance(mHostActivity).updateConfig()) {
            Gson gson = new GsonBuilder().create();
            mVadCfg = gson.fromJson(VcfgManager.getInstance(mHostActivity).getVcfg().toString(), VadCfg.class);
            VstoreManager.getInstance(mHostActivity).encode(true, "key_config_interstitial_ad_count_new", mVadCfg.getPoolAdCfg().getInterstitialAdExtCfg().getUnitAdCfgList().size());
            VstoreManager.getInstance(mHostActivity).encode(true, "key_config_interstitial_ad_count_new_2", mVadCfg.getPoolAdCfg().getInterstitialAdExt2Cfg().getUnitAdCfgList().size());

            updateAds();
        }
    }

    private void updateAds() {
        // Only the two interstitial presenters receive the new configuration. The rewarded and
        // native presenters keep the one they were built with, and the banner reads mVadCfg the
        // next time doLoadBannerAd builds one.
        mVadInterstitialAdExtPresenter.updateInterstitialAd(mVadCfg.getPoolAdCfg().getInterstitialAdExtCfg(), 1);
        mVadInterstitialAdExt2Presenter.updateInterstitialAd(mVadCfg.getPoolAdCfg().getInterstitialAdExt2Cfg(), 2);
    }

    private void initRefreshServerObserver() {
        // This observer is registered without a lifecycle owner, so destroying the activity does
        // not remove it.
        HiManager.getInstance(mHostActivity).getLibAdCfgAsLiveData().observeForever(new Observer<LibAdCfg>() {
            @Override
            public void onChanged(LibAdCfg libAdCfg) {
                // A missing or empty unit list is ignored entirely, leaving any existing test
                // presenter untouched.
                if (libAdCfg == null || libAdCfg.getUnitAdCfgList() == null || libAdCfg.getUnitAdCfgList().isEmpty()) {
                    return;
                }

                // A usable AdCfg creates the test presenter if none exists. A null result destroys
                // the current one, and interstitial routing falls back to the two regular pools.
                AdCfg adCfg = AdCfg.generateAdCfgByLibAdConfig(libAdCfg);
                if (adCfg != null) {
                    initInterstitialTestAd(adCfg);
                } else {
                    unInitInterstitialTestAd();
                }
            }
        });
    }

    private void onDestroy() {
        // The flag is set before teardown so that any load triggered by a presenter's destroy
        // callbacks returns early.
        mDestroyed = true;
        unInitBannerAd();
        unInitNativeAd();
        unInitRewardedAd();
        unInitInterstitialAd();
        unInitOpenAd();
        unInitInterstitialTestAd();
    }

    private void onStart() {
        // The banner is left out here. It is created only by the core-service observer.
        doLoadInterstitialAd();
        doLoadRewardedAd();
        doLoadNativeAd();
    }

    private VadCfg mVadCfg;

    // r1
    private VadRewardedAdExtPresenter mRewardedToAddTimeAdPresenter;
    // n1
    private VadNativeAdPresenter mWillDisconnectAdPresenter;
    private VadNativeAdPresenter mConnectionReportAdPresenter;
    private VadBannerAdPresenter mAIOVadBannerAdPresenter;
    private ViewGroup mBannerAdContainer;

    private MutableLiveData<Map<String, Boolean>> mVadAdsAsMutableLiveData = new MutableLiveData<>();
    /**
     * Keys are "r1", "n1" and "n2". The same map instance is mutated and set again each time, and
     * LiveData notifies observers on every setValue even when the reference is unchanged.
     */
    private Map<String, Boolean> mVadAds = new HashMap<>();
    private LiveData<Boolean> mNetworkConnected;
    private LiveData<Boolean> mCoreServiceConnected;

    public LiveData<Map<String, Boolean>> getVadAdsAsLiveData() {
        return LiveDataUtils.copy(mVadAdsAsMutableLiveData);
    }

    private void initInterstitialAd() {
        mVadInterstitialAdExtPresenter = new VadInterstitialAdExtPresenter(mHostActivity, mVadCfg.getPoolAdCfg().getInterstitialAdExtCfg(), 1);
        mVadInterstitialAdExtPresenter.setVadAdLoadedListener(new VadAdLoadedListener() {
            @Override
            public void onAdClosed() {
                doLoadInterstitialAd();
            }
        });
        mVadInterstitialAdExt2Presenter = new VadInterstitialAdExtPresenter(mHostActivity, mVadCfg.getPoolAdCfg().getInterstitialAdExt2Cfg(), 2);
        mVadInterstitialAdExt2Presenter.setVadAdLoadedListener(new VadAdLoadedListener() {
            @Override
            public void onAdClosed() {
                doLoadInterstitialAd();
            }
        });
        // The countdown proxy asks for type 1. The interstitial branch of isAdLoaded ignores the
        // id, so "c1" only selects that branch.
        TahitiCoreServiceStateInfoManager.getInstance(MainApplication.getContext()).setCountingDownControlProxy(() -> isAdLoaded("c1", 1));
    }

    private void unInitInterstitialAd() {
        mVadInterstitialAdExt2Presenter.destroy();
        mVadInterstitialAdExtPresenter.destroy();
    }

    private VadInterstitialAdExtPresenter mVadInterstitialAdExtPresenter;
    private VadInterstitialAdExtPresenter mVadInterstitialAdExt2Presenter;
    private VadInterstitialAdExtPresenter mVadInterstitialAdTestPresenter;

    private void initInterstitialTestAd(AdCfg adCfg) {
        // Only the first usable configuration creates a test presenter. Later ones are ignored
        // until unInitInterstitialTestAd clears the field.
        if (mVadInterstitialAdTestPresenter == null) {
            mVadInterstitialAdTestPresenter = new VadInterstitialAdExtPresenter(mHostActivity, adCfg, 3);
            mVadInterstitialAdTestPresenter.setVadAdLoadedListener(new VadAdLoadedListener() {
                @Override
                public void onAdClosed() {
                    doLoadInterstitialAd();
                }
            });
        }
    }

    private void unInitInterstitialTestAd() {
        if (mVadInterstitialAdTestPresenter != null) {
            mVadInterstitialAdTestPresenter.destroy();
            mVadInterstitialAdTestPresenter = null;
        }
    }

    private boolean useTestAdConfig() {
        // The mere presence of a test presenter switches loading, isAdLoaded and showAd for type 1
        // away from the regular pools.
        return mVadInterstitialAdTestPresenter != null;
    }

    private void doLoadInterstitialAd() {
        if (mDestroyed) {
            return;
        }
        // Checks the current core-service state directly, because onStart and the close listeners
        // call this outside the connectivity observer.
        if (!TahitiCoreServiceStateInfoManager.getInstance(mHostActivity).getCoreServiceConnectedForReal()) {
            return;
        }

        if (useTestAdConfig()) {
            mVadInterstitialAdTestPresenter.loadAd();
        } else {
            // Both pools load together, so either can serve the next show.
            mVadInterstitialAdExtPresenter.loadAd();
            mVadInterstitialAdExt2Presenter.loadAd();
        }
    }

    private void initRewardedAd() {
        mRewardedToAddTimeAdPresenter = new VadRewardedAdExtPresenter(mHostActivity, mVadCfg.getRewardedToAddTimeAdCfg(), "r1");
        mRewardedToAddTimeAdPresenter.setVadAdLoadedListener(new VadAdLoadedListener() {
            @Override
            public void onAdClosed() {
                // Reloads after each close so that a fresh rewarded ad is ready for the next
                // request.
                doLoadRewardedAd(mRewardedToAddTimeAdPresenter);
            }

            @Override
            public void onLoadedChanged(boolean loaded) {
                mVadAds.put("r1", loaded);
                mVadAdsAsMutableLiveData.setValue(mVadAds);
            }
        });
    }

    private void unInitRewardedAd() {
        mRewardedToAddTimeAdPresenter.destroy();
    }

    private void doLoadRewardedAd() {
        if (mDestroyed) {
            return;
        }
        doLoadRewardedAd(mRewardedToAddTimeAdPresenter);
    }

    private void doLoadRewardedAd(VadRewardedAdExtPresenter presenter) {
        if (mDestroyed) {
            return;
        }
        if (TahitiCoreServiceStateInfoManager.getInstance(mHostActivity).getCoreServiceConnectedForReal()) {
            presenter.loadAd();
        }
    }

    private void initBannerAd() {
        mBannerAdContainer = mHostActivity.findViewById(R.id.banner_ad_container);
    }

    private void unInitBannerAd() {
        // Views are cleared before the presenter is destroyed, so nothing stale stays in the
        // container.
        mBannerAdContainer.removeAllViews();
        if (mAIOVadBannerAdPresenter != null) {
            mAIOVadBannerAdPresenter.destroy();
            mAIOVadBannerAdPresenter = null;
        }
    }

    private void doLoadBannerAd() {
        // Tearing down first keeps at most one banner presenter. Each call builds a fresh one from
        // the current mVadCfg into the same container.
        unInitBannerAd();

        mAIOVadBannerAdPresenter = new VadBannerAdPresenter(mHostActivity, mVadCfg.getAioBannerAdCfg(), "b1", mBannerAdContainer);
    }


    private void unInitOpenAd() {

    }

    private void initNativeAd() {
        mWillDisconnectAdPresenter = new VadNativeAdPresenter(mHostActivity, mVadCfg.getWillDisconnectAdCfg(), "n1");
        mWillDisconnectAdPresenter.setVadAdLoadedListener(new VadAdLoadedListener() {
            @Override
            public void onLoadedChanged(boolean loaded) {
                mVadAds.put("n1", loaded);
                mVadAdsAsMutableLiveData.setValue(mVadAds);
            }
        });
        mConnectionReportAdPresenter = new VadNativeAdPresenter(mHostActivity, mVadCfg.getConnectionReportAdCfg(), "n2");
        mConnectionReportAdPresenter.setVadAdLoadedListener(new VadAdLoadedListener() {
            @Override
            public void onLoadedChanged(boolean loaded) {
                mVadAds.put("n2", loaded);
                mVadAdsAsMutableLiveData.setValue(mVadAds);
            }
        });
    }

    private void unInitNativeAd() {
        mConnectionReportAdPresenter.destroy();
        mWillDisconnectAdPresenter.destroy();
    }

    private void doLoadNativeAd() {
        if (mDestroyed) {
            return;
        }
        doLoadNativeAd(mWillDisconnectAdPresenter);
        doLoadNativeAd(mConnectionReportAdPresenter);
    }

    private void doLoadNativeAd(VadNativeAdPresenter presenter) {
        if (mDestroyed) {
            return;
        }
        if (TahitiCoreServiceStateInfoManager.getInstance(mHostActivity).getCoreServiceConnectedForReal()) {
            presenter.loadAd();
        }
    }


    /**
     * Type 1 reports the test presenter if one exists, otherwise the first pool and then the
     * second. Types 2 and 3 accept only their known ids and throw for others. Type 4 is always
     * false, and type 0 or an unlisted type throws.
     */
    public boolean isAdLoaded(String adId, int adType) {
        if (mDestroyed) {
            return false;
        }
        if (adType == 0) {
            throw new RuntimeException();
        } else if (adType == 3) {
            if (TextUtils.equals("r1", adId)) {
                return mRewardedToAddTimeAdPresenter.isLoaded();
            } else {
                throw new RuntimeException();
            }
        } else if (adType == 1) {
            if (useTestAdConfig()) {
                return mVadInterstitialAdTestPresenter.isLoaded();
            } else {
                if (mVadInterstitialAdExtPresenter.isLoaded()) {
                    return mVadInterstitialAdExtPresenter.isLoaded();
                } else {
                    return mVadInterstitialAdExt2Presenter.isLoaded();
                }
            }
        } else if (adType == 2) {
            if (TextUtils.equals("n1", adId)) {
                return mWillDisconnectAdPresenter.isLoaded();
            } else if (TextUtils.equals("n2", adId)) {
                return mConnectionReportAdPresenter.isLoaded();
            } else {
                throw new RuntimeException();
            }
        } else if (adType == 4) {
            return false;
        } else {
            throw new RuntimeException();
        }
    }

    /**
     * Returns false only after destroy. Types 1, 3 and 4 return true whether or not anything was
     * shown; for example, type 1 with neither pool loaded shows nothing and still returns true.
     * Native ads are shown through getVadNativeAdView, so type 2 throws.
     */
    public boolean showAd(String adId, int adType) {
        if (mDestroyed) {
            return false;
        }
        if (adType == 0) {
            throw new RuntimeException();
        } else if (adType == 3) {
            if(TextUtils.equals("r1", adId)) {
                mRewardedToAddTimeAdPresenter.show(mHostActivity);
            } else {
                throw new RuntimeException();
            }
        } else if (adType == 1) {
            if (useTestAdConfig()) {
                if (mVadInterstitialAdTestPresenter.isLoaded()) {
                    mVadInterstitialAdTestPresenter.show();
                }
            } else {
                // The first pool is preferred, and the second is shown only when the first has
                // nothing loaded.
                if (mVadInterstitialAdExtPresenter.isLoaded()) {
                    mVadInterstitialAdExtPresenter.show();
                } else if (mVadInterstitialAdExt2Presenter.isLoaded()) {
                    mVadInterstitialAdExt2Presenter.show();
                }
            }
        } else if (adType == 2) {
            // should not be called
            throw new RuntimeException();
        } else if (adType == 4) {

        } else {
            throw new RuntimeException();
        }

        return true;
    }

    public void setVadShowAdListener(VadShowAdListener vadShowAdListener, String adId, int adType) {
        if (mDestroyed) {
            return;
        }
        if (adType == 0) {
            throw new RuntimeException();
        } else if (adType == 3) {
            if (TextUtils.equals("r1", adId)) {
                mRewardedToAddTimeAdPresenter.setVadShowAdListener(vadShowAdListener);
            } else {
                throw new RuntimeException();
            }
        } else if (adType == 1) {
            // Both regular pools always get the listener. The test presenter gets it only if it
            // already exists, so one created after this call has no listener.
            mVadInterstitialAdExtPresenter.setVadShowAdListener(vadShowAdListener);
            mVadInterstitialAdExt2Presenter.setVadShowAdListener(vadShowAdListener);
            if (useTestAdConfig()) {
                mVadInterstitialAdTestPresenter.setVadShowAdListener(vadShowAdListener);
            }
        } else if (adType == 2) {
            if(TextUtils.equals("n1", adId)) {
                mWillDisconnectAdPresenter.setVadShowAdListener(vadShowAdListener);
            }  else if(TextUtils.equals("n2", adId)) {
                mConnectionReportAdPresenter.setVadShowAdListener(vadShowAdListener);
            }  else {
                throw new RuntimeException();
            }
        } else if (adType == 4) {

        } else {
            throw new RuntimeException();
        }
    }

    /**
     * Returns null after destroy. Only "n1" and "n2" are valid, and any other id throws.
     */
    public VadNativeAdView getVadNativeAdView(String adId) {
        if (mDestroyed) {
            return null;
        }
        if (TextUtils.equals("n1", adId)) {
            return mWillDisconnectAdPresenter.getVadNativeAdView();
        } else if (TextUtils.equals("n2", adId)) {
            return mConnectionReportAdPresenter.getVadNativeAdView();
        } else {
            throw new RuntimeException();
        }
    }


}
