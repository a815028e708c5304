/*
 * A process-wide record of the last ad logged as shown, where a non-null mSeq acts as the flag. A
 * dismiss clears it, and a backgrounding reports the left-app events only while it is set and then
 * clears it, so one showing gives at most one report.
 */
package com.galvozo.netcapsule.vad;

import android.content.Context;

import com.galvozo.netcapsule.report.AdReportUtils;

/**
 * Keeps the interstitial on screen, from its impression to its close, so that leaving the app
 * while it shows is reported once for that ad.
 */
public class VadSeqManager {
    private static VadSeqManager sVadSeqManager;

    /**
     * Application context, so keeping it in a static singleton does not hold an activity.
     */
    private final Context mAppContext;

    private String mLocation;
    private int mAdType;
    private int mPlatform;
    private String mAdId;
    private String mSeq;

    private VadSeqManager(Context appContext) {
        mAppContext = appContext;
    }

    public static synchronized VadSeqManager getInstance(Context context) {
        if (sVadSeqManager == null) {
            sVadSeqManager = new VadSeqManager(context.getApplicationContext());
        }
        return sVadSeqManager;
    }

    public void logShowForNeededAd(String location, int adType, int platform, String adId, String seq) {
        mLocation = location;
        mAdType = adType;
        mPlatform = platform;
        mAdId = adId;
        mSeq = seq;
    }

    public void logDismissForNeededAd() {
        mSeq = null;
    }

    public void logReportAppBackgrounded() {
        if (mSeq == null) {
            return;
        }
        // Reports with the location, type, platform and id stored by the last logShowForNeededAd
        // call.
        AdReportUtils.reportLeftApp(mAppContext, mLocation, mAdType, mPlatform, mAdId, mSeq);
        AdReportUtils.reportConversionByLeftApp(mAppContext, mAdId, mAdType, mPlatform, mLocation, mSeq);
        // Clearing mSeq here means a second backgrounding for the same ad sends nothing until
        // logShowForNeededAd runs again.
        mSeq = null;
    }
}
