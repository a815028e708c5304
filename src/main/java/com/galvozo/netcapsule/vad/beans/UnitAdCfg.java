/*
 * Describes one ad unit by its enabled flag, platform number and unit id, read by Gson or copied
 * from LibUnitAdCfg.
 */
package com.galvozo.netcapsule.vad.beans;

import com.google.gson.annotations.SerializedName;
import com.galvozo.tahiti.bean.LibUnitAdCfg;

public class UnitAdCfg {
    /**
     * Defaults apply when a key is missing: disabled, platform -1 and id "xx".
     */
    @SerializedName("enable")
    private boolean mEnable = false;

    @SerializedName("platform")
    private int mPlatform = -1;

    @SerializedName("id")
    private String mId = "xx";

    public boolean isEnable() {
        return mEnable;
    }

    public int getPlatform() {
        return mPlatform;
    }

    public String getId() {
        return mId;
    }

    /**
     * Returns null for null input. Ordering is not kept here; AdCfg sorts the library units before
     * calling this.
     */
    public static UnitAdCfg generateUnitAdConfigByLibUnitAdConfig(LibUnitAdCfg libUnitAdConfig) {
        if (libUnitAdConfig == null) {
            return null;
        }

        UnitAdCfg unitAdConfig = new UnitAdCfg();
        unitAdConfig.mEnable = libUnitAdConfig.isEnable();
        unitAdConfig.mPlatform = libUnitAdConfig.getPlatform();
        unitAdConfig.mId = libUnitAdConfig.getId();
        libUnitAdConfig.getSort();
        return unitAdConfig;
    }
}
