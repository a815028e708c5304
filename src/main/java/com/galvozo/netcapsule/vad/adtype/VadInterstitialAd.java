/*
 * Wraps one interstitial ad unit on one of two Google ad platforms, chosen by the platform code: 0
 * uses the AdMob InterstitialAd and 1 uses the Ad Manager AdManagerInterstitialAd. Any other code
 * makes loadAd, isLoaded, isLoading and show throw. loadAd starts a request only when no ad is
 * held and none is pending. The SDK callbacks route back into private handlers that update the
 * loading flag and the held ad, report to AdReportUtils, and forward each event to up to two
 * optional VadAdListener slots. Closing the ad, or failing to show it, drops the held ad so the
 * next loadAd fetches a new one.
 */
package com.galvozo.netcapsule.vad.adtype;

import android.app.Activity;
import android.os.SystemClock;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.galvozo.base.utils.YoLog;
import com.galvozo.netcapsule.base.utils.LogUtils;
import com.galvozo.netcapsule.report.AdReportUtils;
import com.galvozo.netcapsule.vad.listener.VadAdListener;

public class VadInterstitialAd {
    private static final String TAG = VadInterstitialAd.class.getSimpleName();

    /**
     * Passed to the SDK load call, to each report call and to show, so it must stay usable while a
     * request or display is in progress.
     */
    private Activity mActivity;
    private int mPlatform;
    private String mAdId;

    /**
     * At most one of these two is set, matching mPlatform; a non-null value is what isLoaded
     * reports as loaded.
     */
    private InterstitialAd mInterstitialAdForAdMob;
    private AdManagerInterstitialAd mAdManagerInterstitialAd;

    /**
     * One flag shared by both platforms: set true when a request starts and false when it succeeds
     * or fails.
     */
    private boolean mLoading = false;

    /**
     * elapsedRealtime at request start, used to compute the load duration; reset to 0 once a
     * result arrives.
     */
    private long mAdStartLoadingTime;

    /**
     * Two independent listener slots, either of which may be null; every event is forwarded to
     * slot 1 first, then slot 2.
     */
    private VadAdListener mVadAdListener1 = null;
    private VadAdListener mVadAdListener2 = null;


    /**
     * A single callback instance is attached to whichever ad loads, so display events from either
     * platform reach the same private handlers.
     */
    private FullScreenContentCallback mFullScreenContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdImpression() {
            VadInterstitialAd.this.onAdImpression();
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            VadInterstitialAd.this.onAdClosed();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // A failed show is handled as a close first, which clears the held ad and sends
            // onAdClosed, and only then sends onAdFailToShow with the SDK error.
            VadInterstitialAd.this.onAdClosed();
            VadInterstitialAd.this.onAdFailedToShow(adError);
        }

        @Override
        public void onAdShowedFullScreenContent() {
            VadInterstitialAd.this.onAdShow();
        }

    };

    /**
     * Only stores its arguments; no request is made until loadAd is called.
     */
    public VadInterstitialAd(Activity activity, int platform, int adType, String adId) {
        this.mActivity = activity;
        this.mPlatform = platform;
        this.mAdId = adId;
    }

    public String getAdId() {
        return mAdId;
    }

    public int getPlatform() {
        return mPlatform;
    }

    public String getAdInfo() {
        // Identifies the unit in log lines; for example, platform 1 with ad id "abc" gives
        // "1@abc".
        return getPlatform() + "@" + getAdId();
    }

    public void loadAd() {
        switch (mPlatform) {
            case 0:
                // Prevents a second concurrent request and keeps a loaded but unshown ad from
                // being replaced.
                if (isLoaded() || isLoading()) return;

                // Runs before the SDK call so the loading flag and start time are already set when
                // any load callback arrives.
                onAdLoad();

                AdRequest adRequest = new AdRequest.Builder().build();

                InterstitialAd.load(mActivity, mAdId, adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAdForAdMob = interstitialAd;
                        // The paid listener and the full-screen callback are attached before
                        // listeners hear onAdLoaded, so a listener that shows the ad at once still
                        // gets every event.
                        mInterstitialAdForAdMob.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue adValue) {
                                onAdPaid(adValue);
                            }
                        });
                        mInterstitialAdForAdMob.setFullScreenContentCallback(mFullScreenContentCallback);
                        VadInterstitialAd.this.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        VadInterstitialAd.this.onAdFailedToLoad(loadAdError.getCode(), loadAdError.getMessage());
                        // The ad field is left null, so isLoaded stays false and a later loadAd
                        // may retry.
                        mInterstitialAdForAdMob = null;
                    }

                });
                break;
            // Same flow as platform 0, using the Ad Manager request and ad types.
            case 1:
                if (isLoaded() || isLoading()) return;

                onAdLoad();

                AdManagerAdRequest adManagerAdRequest = new AdManagerAdRequest.Builder().build();

                AdManagerInterstitialAd.load(mActivity, mAdId, adManagerAdRequest, new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
                        mAdManagerInterstitialAd = interstitialAd;
                        mAdManagerInterstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue adValue) {
                                onAdPaid(adValue);
                            }
                        });
                        mAdManagerInterstitialAd.setFullScreenContentCallback(mFullScreenContentCallback);
                        VadInterstitialAd.this.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        VadInterstitialAd.this.onAdFailedToLoad(loadAdError.getCode(), loadAdError.getMessage());
                        mAdManagerInterstitialAd = null;
                    }
                });
                break;
            default:
                throw new RuntimeException();
        }
    }

    public boolean isLoaded() {
        switch (mPlatform) {
            case 0:
                return mInterstitialAdForAdMob != null;
            case 1:
                return mAdManagerInterstitialAd != null;
            default:
                throw new RuntimeException();
        }
    }

    /**
     * Both platforms read the same flag; the switch only rejects unknown platform codes.
     */
    public boolean isLoading() {
        switch (mPlatform) {
            case 0:
                return mLoading;
            case 1:
                return mLoading;
            default:
                throw new RuntimeException();
        }
    }

    /**
     * Call only after isLoaded returns true, because the held ad for the platform is used
     * directly.
     */
    public void show() {
        LogUtils.i(TAG, getAdInfo() + ": showAd");
        switch (mPlatform) {
            case 0:
                mInterstitialAdForAdMob.show(mActivity);
                break;
            case 1:
                mAdManagerInterstitialAd.show(mActivity);
                break;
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
     * Records the start time, marks loading, reports the request, then notifies the listeners.
     */
    private void onAdLoad() {
        mAdStartLoadingTime = SystemClock.elapsedRealtime();
        LogUtils.i(TAG, getAdInfo() + ": loadAd");
        mLoading = true;

        AdReportUtils.reportRequest(mActivity, 1, getPlatform(), getAdId());

        if (null != mVadAdListener1) {
            mVadAdListener1.onAdLoad();
        }

        if (null != mVadAdListener2) {
            mVadAdListener2.onAdLoad();
        }
    }
    private void onAdLoaded() {
        // For example, a start of 10000 ms and a callback at 12500 ms give an adLoadingTime of
        // 2500.
        long adLoadingTime = SystemClock.elapsedRealtime() - mAdStartLoadingTime;
        LogUtils.i(TAG, getAdInfo() + ": onAdLoaded, adLoadingTime:" + adLoadingTime);
        mLoading = false;

        // The fill report gets "1" with no error text on success; the failure path passes "0" with
        // an error message.
        AdReportUtils.reportFilled(mActivity, 1, getPlatform(), getAdId(), "1", null, adLoadingTime);

        if (null != mVadAdListener1) {
            mVadAdListener1.onAdLoaded();
        }

        if (null != mVadAdListener2) {
            mVadAdListener2.onAdLoaded();
        }

        // Cleared so a stale start time is not reused for the next measurement.
        mAdStartLoadingTime = 0;
    }

    private void onAdFailedToLoad(int errorCode, String message) {
        long adLoadingTime = SystemClock.elapsedRealtime() - mAdStartLoadingTime;
        LogUtils.i(TAG, getAdInfo() + ": onAdFailedToLoad@" + errorCode+ ", adLoadingTime:" + adLoadingTime);
        mLoading = false;

        // For example, code 3 with message "No fill" gives "errorCode:3, message:No fill".
        String errorMsg = "errorCode:" + errorCode + ", message:" + message;
        AdReportUtils.reportFilled(mActivity, 1, getPlatform(), getAdId(), "0", errorMsg, adLoadingTime);

        if (null != mVadAdListener1) {
            mVadAdListener1.onAdFailedToLoad(errorCode);
        }

        if (null != mVadAdListener2) {
            mVadAdListener2.onAdFailedToLoad(errorCode);
        }

        mAdStartLoadingTime = 0;
    }

    private void onAdShow() {
        YoLog.i(TAG, getAdInfo() + ": onAdShow");

        if (null != mVadAdListener1) {
            mVadAdListener1.onAdShow();
        }

        if (null != mVadAdListener2) {
            mVadAdListener2.onAdShow();
        }
    }

    private void onAdFailedToShow(AdError adError) {
        LogUtils.i(TAG, getAdInfo() + ": onAdFailedToShow, " + adError.toString());

        if (null != mVadAdListener1) {
            mVadAdListener1.onAdFailToShow(adError.getDomain(), adError.getCode(), adError.getMessage());
        }

        if (null != mVadAdListener2) {
            mVadAdListener2.onAdFailToShow(adError.getDomain(), adError.getCode(), adError.getMessage());
        }
    }

    /**
     * Clears the held ad so that isLoaded turns false and the next loadAd goes ahead; an unknown
     * platform code just skips the clearing.
     */
    private void onAdClosed() {
        LogUtils.i(TAG, getAdInfo() + ": onAdClosed");
        switch (mPlatform) {
            case 0:
                mInterstitialAdForAdMob = null;
                break;
            case 1:
                mAdManagerInterstitialAd = null;
                break;
        }

        if (null != mVadAdListener1) {
            mVadAdListener1.onAdClosed();
        }

        if (null != mVadAdListener2) {
            mVadAdListener2.onAdClosed();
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
     * forwarded unchanged, so 1500 micros means 0.0015 units of the currency.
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
     * Retry budget kept for callers, starting at 3; nothing in this class changes it except
     * resetRetryTimes and setRetryTimes.
     */
    private int mRetryTimes = 3;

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
