/*
 * Groups two interstitial placement configs that Gson reads from a nested JSON object; either
 * getter returns null when its key is missing.
 */
package com.galvozo.netcapsule.vad.beans;

import com.google.gson.annotations.SerializedName;

public class PoolAdCfg {

    @SerializedName("interstitial_ad_ext_cfg")
    private AdCfg mInterstitialAdExtCfg;

    @SerializedName("interstitial_ad_ext2_cfg")
    private AdCfg mInterstitialAdExt2Cfg;

    public AdCfg getInterstitialAdExtCfg() {
        return mInterstitialAdExtCfg;
    }

    public AdCfg getInterstitialAdExt2Cfg() {
        return mInterstitialAdExt2Cfg;
    }

}
