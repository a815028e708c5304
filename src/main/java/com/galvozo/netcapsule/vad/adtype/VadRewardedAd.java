/*
 * Wraps one Google Mobile Ads rewarded ad unit through load, show and close, using an AdMob
 * request for platform 0 and an Ad Manager request for platform 1. loadAd starts an asynchronous
 * load. Its callback stores the loaded ad, attaches the shared paid and full-screen callbacks, and
 * routes each event to a private handler. Each handler logs the event, updates the loading flag or
 * clears the stored ad, then forwards the event to listener 1 and then listener 2. show calls the
 * stored ad directly, so it needs a finished load. A close or a failed show clears the ad so the
 * next loadAd fetches a fresh one.
 */
package com.galvozo.netcapsule.vad.adtype;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.galvozo.base.utils.YoLog;
import com.galvozo.netcapsule.base.utils.LogUtils;
import com.galvozo.netcapsule.vad.listener.VadAdListener;

public class VadRewardedAd {
    private static final String TAG = VadRewardedAd.class.getSimpleName();

    /**
     * Taken from the constructor's context through getApplicationContext, so load requests hold
     * the application context rather than the caller's.
     */
    private Context mAppContext;
    /**
     * Picks the branch in every platform-dependent method: 0 uses the AdMob field and 1 the Adx
     * field. Any other value makes loadAd, isLoaded, isLoading and show throw RuntimeException,
     * while onAdClosed just skips clearing.
     */
    private int mPlatform;
    private String mAdId;
    /**
     * One flag shared by both platforms. onAdLoad sets it right after a load is requested, and a
     * load or a failure clears it; while it is set, loadAd will not start a second request.
     */
    private boolean mLoading = false;

    /**
     * Non-null only from a successful AdMob load until the ad closes or fails to show; isLoaded
     * reads it.
     */
    private RewardedAd mRewardedAdForAdMob;
    private RewardedAd mRewardedAdForAdx;

    /**
     * Two independent listener slots. Every event goes to slot 1 before slot 2, and a null slot is
     * skipped.
     */
    private VadAdListener mVadAdListener1 = null;
    private VadAdListener mVadAdListener2 = null;
    /**
     * Passed to show; the SDK calls it when the user earns the reward, which is forwarded as
     * onAdRewarded.
     */
    private OnUserEarnedRewardListener mRewardedAdCallback = new OnUserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
            onAdRewarded();
        }
    };

    /**
     * Attached to each loaded ad. A failed show is handled as a close first, so the ad is cleared
     * and listeners get onAdClosed before onAdFailToShow.
     */
    private FullScreenContentCallback mFullScreenContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdImpression() {
            VadRewardedAd.this.onAdImpression();
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            VadRewardedAd.this.onAdClosed();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            VadRewardedAd.this.onAdClosed();
            VadRewardedAd.this.onAdFailedToShow(adError);
        }

        @Override
        public void onAdShowedFullScreenContent() {
            VadRewardedAd.this.onAdShow();
        }
    };

    /**
     * Retry budget that callers read and set. Inside this class it changes only through
     * setRetryTimes and resetRetryTimes, which restores 3.
     */
    private int mRetryTimes = 3;

    /**
     * The second argument is not used.
     */
    public VadRewardedAd(Context context, String providerName, int platform, String adId) {
        mAppContext = context.getApplicationContext();
        mPlatform = platform;
        mAdId = adId;
    }

    public String getAdId() {
        return mAdId;
    }

    public int getPlatform() {
        return mPlatform;
    }

    /**
     * Tags log lines with the unit; for example, platform 1 with id "unitA" gives "1@unitA".
     */
    public String getAdInfo() {
        return getPlatform() + "@" + getAdId();
    }

    /**
     * Load rewarded ad
     */
    public void loadAd() {
        // Returns at once while an ad is held or a load is pending, so repeated calls do not stack
        // requests. The outcome arrives later through the callback, not as a return value.
        if (mPlatform == 0) {
            if (!isLoaded() && !isLoading()) {
                AdRequest adRequest = new AdRequest.Builder().build();
                // The callback fires asynchronously. On failure it clears the field and passes
                // only the numeric error code on.
                RewardedAd.load(mAppContext, mAdId, adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mRewardedAdForAdMob = null;
                        VadRewardedAd.this.onAdFailedToLoad(loadAdError.getCode());
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        // The paid listener and the full-screen callback are set before onAdLoaded
                        // is announced, so a listener that shows the ad right away still receives
                        // every event.
                        mRewardedAdForAdMob = rewardedAd;
                        // 设置广告收入监听
                        mRewardedAdForAdMob.setOnPaidEventListener((adValue) -> VadRewardedAd.this.onAdPaid(adValue));
                        // 设置广告状态监听
                        mRewardedAdForAdMob.setFullScreenContentCallback(mFullScreenContentCallback);
                        VadRewardedAd.this.onAdLoaded();
                    }
                });
                // Marks the load as pending and notifies listeners once the request has been
                // issued.
                onAdLoad();
            }
        } else if (mPlatform == 1) {
            if (!isLoaded() && !isLoading()) {
                // Same flow as the AdMob branch, but it uses an AdManagerAdRequest and stores the
                // result in the Adx field.
                AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
                RewardedAd.load(mAppContext, mAdId, adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mRewardedAdForAdx = null;
                        VadRewardedAd.this.onAdFailedToLoad(loadAdError.getCode());
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        mRewardedAdForAdx = rewardedAd;
                        // 设置广告收入监听
                        mRewardedAdForAdx.setOnPaidEventListener((adValue) -> VadRewardedAd.this.onAdPaid(adValue));
                        // 设置广告状态监听
                        mRewardedAdForAdx.setFullScreenContentCallback(mFullScreenContentCallback);
                        VadRewardedAd.this.onAdLoaded();
                    }
                });
                onAdLoad();
            }
        } else {
            // Unknown platform values fail here, as they do in isLoaded, isLoading and show.
            throw new RuntimeException();
        }
    }

    public boolean isLoaded() {
        if (mPlatform == 0) {
            return (mRewardedAdForAdMob != null);
        } else if (mPlatform == 1) {
            return (mRewardedAdForAdx != null);
        } else {
            throw new RuntimeException();
        }
    }

    /**
     * Both known platforms return the shared mLoading; the branches serve only to reject other
     * platform values.
     */
    public boolean isLoading() {
        if (mPlatform == 0) {
            return mLoading;
        } else if (mPlatform == 1) {
            return mLoading;
        } else {
            throw new RuntimeException();
        }
    }

    /**
     * Calls show on the stored field, so the platform's ad must be loaded. Reward and full-screen
     * events then come back through the two callbacks.
     */
    public void show(Activity activity) {
        YoLog.i(TAG, getAdInfo() + ": showAd");

        if (mPlatform == 0) {
            mRewardedAdForAdMob.show(activity, mRewardedAdCallback);
        } else if (mPlatform == 1) {
            mRewardedAdForAdx.show(activity, mRewardedAdCallback);
        } else {
            throw new RuntimeException();
        }
    }

    private void onAdShow() {
        YoLog.i(TAG, getAdInfo() + ": onAdShow");

        if (mVadAdListener1 != null) {
            mVadAdListener1.onAdShow();
        }
        if (mVadAdListener2 != null) {
            mVadAdListener2.onAdShow();
        }
    }

    public void setVadListener1(VadAdListener listener) {
        mVadAdListener1 = listener;
    }

    public void setVadListener2(VadAdListener listener) {
        mVadAdListener2 = listener;
    }

    private void onAdRewarded() {
        YoLog.i(TAG, getAdInfo() + ": onAdRewarded");

        if (mVadAdListener1 != null) {
            mVadAdListener1.onAdRewarded();
        }
        if (mVadAdListener2 != null) {
            mVadAdListener2.onAdRewarded();
        }
    }

    private void onAdLoad() {
        LogUtils.i(TAG, getAdInfo() + ": loadAd");

        mLoading = true;

        if (mVadAdListener1 != null) {
            mVadAdListener1.onAdLoad();
        }
        if (mVadAdListener2 != null) {
            mVadAdListener2.onAdLoad();
        }
    }

    /**
     * Clears the pending flag so isLoading turns false; isLoaded is already true because the field
     * was set before this call.
     */
    private void onAdLoaded() {
        LogUtils.i(TAG, getAdInfo() + ": onAdLoaded");
        mLoading = false;

        if (mVadAdListener1 != null) {
            mVadAdListener1.onAdLoaded();
        }
        if (mVadAdListener2 != null) {
            mVadAdListener2.onAdLoaded();
        }
    }

    /**
     * Clears the pending flag without storing an ad, so a later loadAd call can try again.
     */
    private void onAdFailedToLoad(int errorCode) {
        LogUtils.i(TAG, getAdInfo() + ": onAdFailedToLoad@" + errorCode);
        mLoading = false;

        if (mVadAdListener1 != null) {
            mVadAdListener1.onAdFailedToLoad(errorCode);
        }
        if (mVadAdListener2 != null) {
            mVadAdListener2.onAdFailedToLoad(errorCode);
        }
    }

    /**
     * Splits the SDK error into its domain, code and message for the listeners.
     */
    private void onAdFailedToShow(AdError adError) {
        LogUtils.i(TAG, getAdInfo() + ": onAdFailedToShow, " + adError.toString());

        if (mVadAdListener1 != null) {
            mVadAdListener1.onAdFailToShow(adError.getDomain(), adError.getCode(), adError.getMessage());
        }
        if (mVadAdListener2 != null) {
            mVadAdListener2.onAdFailToShow(adError.getDomain(), adError.getCode(), adError.getMessage());
        }
    }

    /**
     * Drops the shown ad so isLoaded turns false and the next loadAd starts a new request.
     */
    private void onAdClosed() {
        LogUtils.i(TAG, getAdInfo() + ": onAdClosed");

        if (mPlatform == 0) {
            mRewardedAdForAdMob = null;
        } else if (mPlatform == 1) {
            mRewardedAdForAdx = null;
        }

        if (mVadAdListener1 != null) {
            mVadAdListener1.onAdClosed();
        }
        if (mVadAdListener2 != null) {
            mVadAdListener2.onAdClosed();
        }
    }

    private void onAdImpression() {
        LogUtils.i(TAG, getAdInfo() + ": onAdImpression");

        if (mVadAdListener1 != null) {
            mVadAdListener1.onAdImpression();
        }
        if (mVadAdListener2 != null) {
            mVadAdListener2.onAdImpression();
        }
    }

    /**
     * Null values are ignored. Otherwise the precision type, currency code and value are logged
     * and passed on unchanged; the value is in micros, so 1500000 means 1.5 units of the currency.
     */
    private void onAdPaid(AdValue adValue) {
        if (adValue == null) {
            return;
        }

        int precisionType = adValue.getPrecisionType();
        String currencyCode = adValue.getCurrencyCode();
        long valueMicros = adValue.getValueMicros();
        YoLog.i(TAG, getAdInfo() + ": onAdPaid@precisionType: " + precisionType
                + ", currencyCode: " + currencyCode + ", valueMicros: " + valueMicros);

        if (mVadAdListener1 != null) {
            mVadAdListener1.onAdPaid(precisionType, currencyCode, valueMicros);
        }
        if (mVadAdListener2 != null) {
            mVadAdListener2.onAdPaid(precisionType, currencyCode, valueMicros);
        }
    }

    public void resetRetryTimes() {
        mRetryTimes = 3;
    }

    public int getRetryTimes() {
        return mRetryTimes;
    }

    public void setRetryTimes(int retryTimes) {
        mRetryTimes = retryTimes;
    }

}
