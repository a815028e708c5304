/*
 * Holds one server entry that Gson parses from short JSON keys and that moves between Android
 * components as a Parcelable. A Parcel carries no field names, so the Parcel constructor and
 * writeToParcel must handle the same fields in the same order, and a new field has to go in at the
 * same position in both. Region name, code and UUID and the VIP level can be changed after
 * parsing, while the connection values can only be read.
 */
package com.galvozo.tahiti.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class VPNServer implements Parcelable {
    // vpn
    @SerializedName("a")
    private String mAddress = null;
    @SerializedName("r")
    private int mRemotePort = 0;
    private String mMethod = "aes-256-gcm";
    @SerializedName("p")
    private String mPwd = null;

    // region
    @SerializedName("region_code")
    private String mRegionCode = null;

    @SerializedName("region_uuid")
    private String mRegionUUID = null;

    @SerializedName("n")
    private String mRegionName = null;

    @SerializedName("k")
    private int mRank = 0;

    @SerializedName("vip")
    private int mVip = 0;

    @SerializedName("i_d_cg")
    private List<LibAdCfg> mInterstitialTestAdConfig;

    public VPNServer() {
    }

    /**
     * Reads values back in exactly the order writeToParcel wrote them; any mismatch would silently
     * shift strings and ints into the wrong fields.
     */
    public VPNServer(Parcel in) {
        mAddress = in.readString();
        mRemotePort = in.readInt();
        mMethod = in.readString();
        mPwd = in.readString();

        mRegionCode = in.readString();
        mRegionUUID = in.readString();
        mRegionName = in.readString();
        mRank = in.readInt();
        mVip = in.readInt();

        // readList fills this new list rather than replacing it, so the field is non-null once the
        // constructor returns.
        mInterstitialTestAdConfig = new ArrayList<>();
        in.readList(mInterstitialTestAdConfig,VPNServer.class.getClassLoader());
    }

    /**
     * Parcelable requires this; Android uses it to rebuild instances through the Parcel
     * constructor.
     */
    public static final Creator<VPNServer> CREATOR = new Creator<VPNServer>() {
        @Override
        public VPNServer createFromParcel(Parcel in) {
            return new VPNServer(in);
        }

        @Override
        public VPNServer[] newArray(int size) {
            return new VPNServer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAddress);
        dest.writeInt(mRemotePort);
        dest.writeString(mMethod);
        dest.writeString(mPwd);

        dest.writeString(mRegionCode);
        dest.writeString(mRegionUUID);
        dest.writeString(mRegionName);
        dest.writeInt(mRank);
        dest.writeInt(mVip);

        dest.writeList(mInterstitialTestAdConfig);
    }

    public String getAddress() {
        return mAddress;
    }

    public int getRemotePort() {
        return mRemotePort;
    }

    public String getMethod() {
        return mMethod;
    }

    public String getPwd() {
        return mPwd;
    }

    public String getRegionCode() {
        return mRegionCode;
    }

    public void setRegionCode(String regionCode) {
        mRegionCode = regionCode;
    }

    public String getRegionUUID() {
        return mRegionUUID;
    }

    public void setRegionUUID(String regionUUID) {
        mRegionUUID = regionUUID;
    }

    public String getRegionName() {
        return mRegionName;
    }

    public void setRegionName(String regionName) {
        mRegionName = regionName;
    }

    public int getRank() {
        return mRank;
    }

    public void setVip(int vip) {
        mVip = vip;
    }
}
