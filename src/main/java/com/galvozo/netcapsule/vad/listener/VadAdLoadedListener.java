/*
 * Callbacks with empty bodies for a change in loaded state and for an ad closing.
 */
package com.galvozo.netcapsule.vad.listener;

/**
 * 广告加载的成功或失败的监听
 *
 */
public class VadAdLoadedListener {
    public void onLoadedChanged(boolean isLoaded) {}

    public void onAdClosed() {}
}
