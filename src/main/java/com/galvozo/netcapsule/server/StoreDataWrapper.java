package com.galvozo.netcapsule.server;

import com.google.gson.annotations.SerializedName;

/**
 * The server list as HiManager keeps it: the encrypted body, Base64, and its IV.
 */
public class StoreDataWrapper {
    @SerializedName("raw_data")
    private String mRawData;

    @SerializedName("raw_data_iv")
    private String mRawDataIv;

    public StoreDataWrapper(String rawData, String rawDataIv) {
        mRawData = rawData;
        mRawDataIv = rawDataIv;
    }

    public String getRawData() {
        return mRawData;
    }

    public String getRawDataIv() {
        return mRawDataIv;
    }
}
