/*
 * Gson target for the decrypted JSON: an error code, a message, the region list under "ss" and the
 * ad config under "i_d_cg".
 */
package com.galvozo.netcapsule.hi;

import com.google.gson.annotations.SerializedName;
import com.galvozo.tahiti.bean.LibAdCfg;
import com.galvozo.tahiti.bean.VPNServerRegion;

import java.util.List;

public class HiResponse {
    /**
     * If the key is absent, Gson leaves this at 0, which HiManager treats as success.
     */
    @SerializedName("error")
    private int mError;

    @SerializedName("message")
    private String mMessage;

    @SerializedName("ss")
    private List<VPNServerRegion> mVPNServerRegionListWithNormal;

    @SerializedName("i_d_cg")
    private LibAdCfg mLibAdCfg;

    public int getError() {
        return mError;
    }

    public String getMessage() {
        return mMessage;
    }

    public List<VPNServerRegion> getVPNServerRegionListWithNormal() {
        return mVPNServerRegionListWithNormal;
    }

    public LibAdCfg getLibAdCfg() {
        return mLibAdCfg;
    }
}
