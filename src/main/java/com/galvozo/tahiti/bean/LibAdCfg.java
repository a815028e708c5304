/*
 * Gson-bound ad configuration with only getters, so its values come from JSON; absent keys keep
 * the initializers, -1 for ad_type and false for parallel, while a missing list stays null.
 */
package com.galvozo.tahiti.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LibAdCfg {

    @SerializedName("ad_type")
    private int mAdType = -1;

    @SerializedName("parallel")
    private boolean mParallel = false;

    @SerializedName("unit_ad_cfg_list")
    private List<LibUnitAdCfg> mUnitAdCfgList;

    public int getAdType() {
        return mAdType;
    }

    public boolean isParallel() {
        return mParallel;
    }

    public List<LibUnitAdCfg> getUnitAdCfgList() {
        return mUnitAdCfgList;
    }
}
