/*
 * Holds one region as Gson fills it from JSON, with each field bound to the key in its
 * SerializedName. The getters and setters read and replace the fields directly, and the setters
 * store the given references as they are.
 */
package com.galvozo.tahiti.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One entry of the server list's "ss": a region and its servers, with keys in the style of
 * VPNServer.
 */
public class VPNServerRegion {
    @SerializedName("region_uuid")
    private String mRegionUUID;

    @SerializedName("region_code")
    private String mRegionCode;

    @SerializedName("n")
    private String mRegionName;

    /**
     * Starts at 0 and has no setter, so it changes only when the JSON has a "vip" key; without one
     * it stays 0.
     */
    @SerializedName("vip")
    private int mVip = 0;

    @SerializedName("s")
    private List<VPNServer> mVPNServerList;

    public String getRegionUUID() {
        return mRegionUUID;
    }

    public void setRegionUUID(String regionUUID) {
        mRegionUUID = regionUUID;
    }

    public String getRegionCode() {
        return mRegionCode;
    }

    public void setRegionCode(String regionCode) {
        mRegionCode = regionCode;
    }

    public String getRegionName() {
        return mRegionName;
    }

    public void setRegionName(String regionName) {
        mRegionName = regionName;
    }

    public int getVip() {
        return mVip;
    }

    /**
     * Returns the stored list itself, so changes to it change this region, and it is null when the
     * JSON has no "s" key.
     */
    public List<VPNServer> getVPNServerList() {
        return mVPNServerList;
    }

    public void setVPNServerList(List<VPNServer> vpnServerList) {
        mVPNServerList = vpnServerList;
    }
}
