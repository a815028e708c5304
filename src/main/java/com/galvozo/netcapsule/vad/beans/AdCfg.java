/*
 * Holds one ad placement's settings: an ad type, a parallel flag and an ordered list of ad units.
 * Gson fills it from JSON, or it is converted from the library's LibAdCfg.
 */
package com.galvozo.netcapsule.vad.beans;

import com.google.gson.annotations.SerializedName;
import com.galvozo.tahiti.bean.LibAdCfg;
import com.galvozo.tahiti.bean.LibUnitAdCfg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdCfg {
    /**
     * Stays -1 when the JSON has no ad_type, because this class has a no-arg constructor and Gson
     * then keeps field initializers.
     */
    @SerializedName("ad_type")
    private int mAdType = -1;

    @SerializedName("parallel")
    private boolean mParallel = false;

    @SerializedName("unit_ad_cfg_list")
    private List<UnitAdCfg> mUnitAdCfgList;

    public int getAdType() {
        return mAdType;
    }

    public boolean isParallel() {
        return mParallel;
    }

    public void setParallel(boolean parallel) {
        mParallel = parallel;
    }

    public List<UnitAdCfg> getUnitAdCfgList() {
        return mUnitAdCfgList;
    }

    public void setUnitAdCfgList(List<UnitAdCfg> unitAdCfgList) {
        mUnitAdCfgList = unitAdCfgList;
    }

    /**
     * Returns null when the input or its unit list is null or empty. Otherwise the units are
     * sorted in place in the input's own list, ascending by getSort, and then converted in that
     * order; for example, sort values 3, 1, 2 give units ordered 1, 2, 3.
     */
    public static AdCfg generateAdCfgByLibAdConfig(LibAdCfg libAdConfig) {
        // 数据有效性校验
        if (libAdConfig == null || libAdConfig.getUnitAdCfgList() == null || libAdConfig.getUnitAdCfgList().isEmpty()) {
            return null;
        }

        AdCfg adConfig = new AdCfg();
        adConfig.mAdType = libAdConfig.getAdType();
        adConfig.setParallel(libAdConfig.isParallel());

        List<UnitAdCfg> list = new ArrayList<>();
        Collections.sort(libAdConfig.getUnitAdCfgList(), (o1, o2) -> o1.getSort() - o2.getSort());
        for (LibUnitAdCfg libUnitAdConfig : libAdConfig.getUnitAdCfgList()) {
            list.add(UnitAdCfg.generateUnitAdConfigByLibUnitAdConfig(libUnitAdConfig));
        }
        adConfig.setUnitAdCfgList(list);
        return adConfig;
    }
}
