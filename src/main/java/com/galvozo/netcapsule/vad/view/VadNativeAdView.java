package com.galvozo.netcapsule.vad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container that VadNativeAdPresenter fills with the populated NativeAdView.
 */
public class VadNativeAdView extends FrameLayout {
    public VadNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
