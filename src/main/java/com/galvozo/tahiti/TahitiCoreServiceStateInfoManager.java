package com.galvozo.tahiti;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galvozo.tahiti.bean.CoreServiceState;
import com.galvozo.tahiti.bean.VPNServer;
import com.galvozo.tahiti.constants.CoreServiceErrorConstants;
import com.galvozo.tahiti.constants.CoreServiceStateConstants;

/**
 * Holds the state of the core service for the app. Only the core service updates it, on the main
 * thread.
 */
public class TahitiCoreServiceStateInfoManager {
    private static TahitiCoreServiceStateInfoManager sInstance;

    private CoreServiceState mCoreServiceState = new CoreServiceState(
            CoreServiceStateConstants.CORE_SERVICE_STATE_DISCONNECTED, CoreServiceErrorConstants.CORE_SERVICE_ERROR_IDLE, null);
    private final MutableLiveData<Boolean> mConnectedAsLiveData = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> mConnectedForRealAsLiveData = new MutableLiveData<>(false);
    private final MutableLiveData<VPNServer> mConnectedServerAsLiveData = new MutableLiveData<>(null);

    private IConfig mConfig;
    private ICountingDownControlProxy mCountingDownControlProxy;
    private Runnable mOnNotifyConnected;

    private TahitiCoreServiceStateInfoManager() {
    }

    public static synchronized TahitiCoreServiceStateInfoManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TahitiCoreServiceStateInfoManager();
        }
        return sInstance;
    }

    public CoreServiceState getCoreServiceState() {
        return mCoreServiceState;
    }

    /**
     * True only in CONNECTED.
     */
    public boolean getCoreServiceConnected() {
        return CoreServiceStateConstants.isConnected(mCoreServiceState.getState());
    }

    public LiveData<Boolean> getCoreServiceConnectedAsLiveData() {
        return mConnectedAsLiveData;
    }

    /**
     * True from the moment the tunnel is up (FAKE_CONNECTING) through CONNECTED.
     */
    public boolean getCoreServiceConnectedForReal() {
        return Boolean.TRUE.equals(mConnectedForRealAsLiveData.getValue());
    }

    public LiveData<Boolean> getCoreServiceConnectedForRealAsLiveData() {
        return mConnectedForRealAsLiveData;
    }

    /**
     * The server in use, null when not connected.
     */
    public LiveData<VPNServer> getCoreServiceConnectedServerAsLiveData() {
        return mConnectedServerAsLiveData;
    }

    /**
     * Called by the core service on the main thread at each change of state.
     */
    public void updateCoreServiceState(CoreServiceState coreServiceState, VPNServer connectedServer) {
        mCoreServiceState = coreServiceState;
        int state = coreServiceState.getState();
        boolean connectedForReal = CoreServiceStateConstants.isFakeConnecting(state) || CoreServiceStateConstants.isConnected(state);
        if (mConnectedServerAsLiveData.getValue() != connectedServer) {
            mConnectedServerAsLiveData.setValue(connectedServer);
        }
        if (!Boolean.valueOf(connectedForReal).equals(mConnectedForRealAsLiveData.getValue())) {
            mConnectedForRealAsLiveData.setValue(connectedForReal);
        }
        if (!Boolean.valueOf(getCoreServiceConnected()).equals(mConnectedAsLiveData.getValue())) {
            mConnectedAsLiveData.setValue(getCoreServiceConnected());
        }
    }

    public void setConfig(IConfig config) {
        mConfig = config;
    }

    public IConfig getConfig() {
        return mConfig;
    }

    public void setCountingDownControlProxy(ICountingDownControlProxy countingDownControlProxy) {
        mCountingDownControlProxy = countingDownControlProxy;
    }

    public ICountingDownControlProxy getCountingDownControlProxy() {
        return mCountingDownControlProxy;
    }

    /**
     * Ends FAKE_CONNECTING at once; outside it this does nothing.
     */
    public void notifyConnected() {
        if (mOnNotifyConnected != null) {
            mOnNotifyConnected.run();
        }
    }

    /**
     * Set by the core service for the time of FAKE_CONNECTING.
     */
    public void setOnNotifyConnected(Runnable onNotifyConnected) {
        mOnNotifyConnected = onNotifyConnected;
    }

    public interface IConfig {
        /**
         * The longest time, in ms, that FAKE_CONNECTING lasts.
         */
        long getMaxTimeShowingAdAfterConnected();
    }

    public interface ICountingDownControlProxy {
        /**
         * Whether FAKE_CONNECTING may end now, asked each second.
         */
        boolean canCountDownEnd();
    }
}
