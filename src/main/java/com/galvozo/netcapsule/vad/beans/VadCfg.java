/*
 * Holds the top-level ad configuration read by Gson, mapping each placement's JSON key to its
 * AdCfg, plus a nested pool of interstitial configs. A key missing from the JSON leaves its field
 * null, so every getter can return null. Keys ending in _v2 are read into fields without that
 * suffix.
 */
package com.galvozo.netcapsule.vad.beans;

import com.google.gson.annotations.SerializedName;

public class VadCfg {
    @SerializedName("connection_report_ad_cfg_v2")
    private AdCfg mConnectionReportAdCfg;

    @SerializedName("app_open_ad_cfg")
    private AdCfg mAppOpenAdCfg;

    @SerializedName("pool_ad_cfg")
    private PoolAdCfg mPoolAdCfg;

    @SerializedName("aio_banner_ad_cfg")
    private AdCfg mAioBannerAdCfg;

    @SerializedName("rewarded_to_add_time_ad_cfg")
    private AdCfg mRewardedToAddTimeAdCfg;

    @SerializedName("will_disconnect_ad_cfg_v2")
    private AdCfg mWillDisconnectAdCfg;

    public PoolAdCfg getPoolAdCfg() {
        return mPoolAdCfg;
    }

    public AdCfg getAioBannerAdCfg() {
        return mAioBannerAdCfg;
    }

    public AdCfg getRewardedToAddTimeAdCfg() {
        return mRewardedToAddTimeAdCfg;
    }

    public AdCfg getWillDisconnectAdCfg() {
        return mWillDisconnectAdCfg;
    }

    public AdCfg getConnectionReportAdCfg() {
        return mConnectionReportAdCfg;
    }

}
