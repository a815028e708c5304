/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which the
 * registry here does not serve. Only the members the app calls; no ad network is reached.
 */
package com.google.android.gms.ads;

/**
 * A full screen ad of the stand-in: show() reports showed, impression and a paid value at once,
 * then the dismissal on the main looper.
 */
public abstract class FullScreenAd {
    private FullScreenContentCallback mFullScreenContentCallback;
    private OnPaidEventListener mOnPaidEventListener;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mFullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        mOnPaidEventListener = listener;
    }

    protected void present(Runnable beforeDismiss) {
        FullScreenContentCallback callback = mFullScreenContentCallback;
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        }
        if (mOnPaidEventListener != null) {
            mOnPaidEventListener.onPaidEvent(StubAdNetwork.PAID_VALUE);
        }
        StubAdNetwork.post(() -> {
            if (beforeDismiss != null) {
                beforeDismiss.run();
            }
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
