package com.galvozo.netcapsule.ui.support;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galvozo.base.vstore.VstoreManager;

/**
 * Whether the device is in a region where the service may be used: true until the server answers
 * geo-restricted, and kept across starts.
 */
public class LegalManager {
    private static final String KEY_IN_LEGAL_REGION = "key_legal_in_legal_region";

    private static LegalManager sLegalManager;

    private final Context mAppContext;
    private final MutableLiveData<Boolean> mInLegalRegionAsLiveData;

    private LegalManager(Context appContext) {
        mAppContext = appContext;
        mInLegalRegionAsLiveData = new MutableLiveData<>(VstoreManager.getInstance(appContext).decode(true, KEY_IN_LEGAL_REGION, true));
    }

    public static synchronized LegalManager getInstance(Context context) {
        if (sLegalManager == null) {
            sLegalManager = new LegalManager(context.getApplicationContext());
        }
        return sLegalManager;
    }

    /**
     * Must run on the main thread.
     */
    public void logNotInLegalRegion() {
        VstoreManager.getInstance(mAppContext).encode(true, KEY_IN_LEGAL_REGION, false);
        mInLegalRegionAsLiveData.setValue(false);
    }

    public LiveData<Boolean> getInLegalRegionAsLiveData() {
        return mInLegalRegionAsLiveData;
    }
}
