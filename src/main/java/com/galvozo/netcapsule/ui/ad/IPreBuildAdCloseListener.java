package com.galvozo.netcapsule.ui.ad;

/**
 * Told when the app's own interstitial closes.
 */
public interface IPreBuildAdCloseListener {
    void preBuildAdClosed();
}
