/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which the
 * registry here does not serve. Only the members the app calls; no ad network is reached.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner of the stand-in: loadAd answers on the main looper; a filled banner shows a plain
 * labelled box and reports loaded, impression and a paid value.
 */
public abstract class BaseAdView extends FrameLayout {
    private String mAdUnitId;
    private AdListener mAdListener;
    private OnPaidEventListener mOnPaidEventListener;
    private AdSize mAdSize;
    private boolean mDestroyed;

    protected BaseAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        mOnPaidEventListener = listener;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void loadAd(AdRequest adRequest) {
        StubAdNetwork.load(mAdUnitId, () -> {
            if (mDestroyed) {
                return;
            }
            removeAllViews();
            TextView label = new TextView(getContext());
            label.setText("Ad");
            label.setGravity(Gravity.CENTER);
            label.setTextColor(Color.BLACK);
            label.setBackgroundColor(Color.LTGRAY);
            addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            if (mAdListener != null) {
                mAdListener.onAdLoaded();
                mAdListener.onAdImpression();
            }
            if (mOnPaidEventListener != null) {
                mOnPaidEventListener.onPaidEvent(StubAdNetwork.PAID_VALUE);
            }
        }, error -> {
            if (!mDestroyed && mAdListener != null) {
                mAdListener.onAdFailedToLoad(error);
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
        removeAllViews();
    }
}
