/*
 * Keeps the state of the one most recently shown ad and reports ad quality around it.
 * logReportShow clears old state, stamps the show time and reports the show, and
 * logReportAppForegrounded later reports the full record. The foreground report is sent only when
 * a sequence id was recorded, click and left-application times are set, and the return comes after
 * leaving; otherwise the state is cleared. Times come from SystemClock.elapsedRealtime, so gaps
 * are not moved by wall-clock changes. A single shared instance holds this state for the app.
 */
package com.galvozo.netcapsule.vad.quality;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.galvozo.netcapsule.base.utils.LogUtils;
import com.galvozo.netcapsule.report.AdQualityReportUtils;

public class VadQualityManager {
    private Context mAppContext = null;

    private String mCurrentLocation = null;
    private int mCurrentAdType = -1;
    private int mCurrentAdPlatform = -1;
    private String mCurrentAdId = null;
    private String mCurrentSeq = null;
    private long mShowTS = 0;
    /**
     * Zero means not yet recorded, and the foreground check treats a zero click or leave time as
     * no click-through.
     */
    private long mClickTS;
    private long mLeftApplicationTS;
    private long mAppForegroundedTS;

    private static final String TAG = VadQualityManager.class.getSimpleName();

    private static VadQualityManager sVadQualityManager = null;

    /**
     * Synchronized so that concurrent first calls create a single instance, which holds the
     * application context.
     */
    public static synchronized VadQualityManager getInstance(Context context) {
        if (sVadQualityManager == null) {
            sVadQualityManager = new VadQualityManager(context.getApplicationContext());
        }
        return sVadQualityManager;
    }

    private VadQualityManager(Context appContext) {
        mAppContext = appContext;
    }

    public void logReportAppBackgrounded() {

    }

    public void logReportAppForegrounded() {
        mAppForegroundedTS = SystemClock.elapsedRealtime();
        try {
            // A null or empty seq means no show was recorded, and the exception path clears the
            // state without reporting.
            checkSeqError();
        } catch (Exception e) {
            reset();
            return;
        }

        // Example: leaving at 12100 and returning at 30000 passes, while returning at or before
        // 12100 resets instead.
        if (mClickTS == 0 || mLeftApplicationTS == 0 || mAppForegroundedTS <= mLeftApplicationTS) {
            reset();
            return;
        }

        // Gaps come from the stored times. Show 10000 and click 12000 give a click gap of 2000 ms,
        // and leave 12100 with return 30000 gives a return gap of 17900 ms.
        LogUtils.i(TAG, "logQuality@" +
                "location: " +
                mCurrentLocation + ", " +
                "adType: " +
                mCurrentAdType + ", " +
                "adPlatform: " +
                mCurrentAdPlatform + ", " +
                "adId: " +
                mCurrentAdId + ", " +
                "seq: " +
                mCurrentSeq + ", " +
                "showTS: " +
                mShowTS + ", " +
                "clickTS: " +
                mClickTS + ", " +
                "leftApplicationTS: " + mLeftApplicationTS + ", " +
                "appForegroundedTS: " + mAppForegroundedTS + ", " +
                "click gap: " + (mClickTS - mShowTS) + ", " +
                "return gap: " + (mAppForegroundedTS - mLeftApplicationTS));

        AdQualityReportUtils.reportQuality(mAppContext,
                mCurrentLocation,
                mCurrentAdType,
                mCurrentAdPlatform,
                mCurrentAdId,
                mCurrentSeq,
                mShowTS,
                mClickTS,
                mLeftApplicationTS,
                mAppForegroundedTS);
    }

    public void logReportShow(String location,
                              int adType,
                              int adPlatform,
                              String adId,
                              String seq) {
        // Reset comes first so that click and leave times left from an earlier ad cannot be paired
        // with this show.
        reset();
        mShowTS = SystemClock.elapsedRealtime();

        mCurrentLocation = location;
        mCurrentAdType = adType;
        mCurrentAdPlatform = adPlatform;
        mCurrentAdId = adId;
        mCurrentSeq = seq;

        LogUtils.i(TAG, "logReportShow@" +
                "location: " +
                location + ", " +
                "adType: " +
                adType + ", " +
                "adPlatform: " +
                adPlatform + ", " +
                "adId: " +
                adId + ", " +
                "seq: " +
                seq + ", " +
                "showTS: " +
                mShowTS);

        AdQualityReportUtils.reportShow(mAppContext,
                location,
                adType,
                adPlatform,
                adId,
                seq,
                mShowTS);
    }

    private void checkSeqError() throws Exception {
        if (TextUtils.isEmpty(mCurrentSeq)) {
            throw new Exception();
        }
    }

    private void reset() {
        mCurrentLocation = null;
        mCurrentAdType = -1;
        mCurrentAdPlatform = -1;
        mCurrentAdId = null;
        mCurrentSeq = null;
        mShowTS = 0;

        mClickTS = 0;
        mLeftApplicationTS = 0;
        mAppForegroundedTS = 0;
    }
}
