/*
 * Read-only Gson-bound settings for one ad unit, where each field keeps its initializer (false,
 * -1, "xx", 0) when its JSON key is absent.
 */
package com.galvozo.tahiti.bean;

import com.google.gson.annotations.SerializedName;

public class LibUnitAdCfg {
    @SerializedName("enable")
    private boolean mEnable = false;
    @SerializedName("platform")
    private int mPlatform = -1;
    @SerializedName("id")
    private String mId = "xx";
    @SerializedName("sort")
    private int mSort = 0;

    public boolean isEnable() {
        return mEnable;
    }

    public int getPlatform() {
        return mPlatform;
    }

    public String getId() {
        return mId;
    }

    public int getSort() {
        return mSort;
    }
}
