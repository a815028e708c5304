/*
 * Holds the main screen's UI state as LiveData, and each value gets its starting value in the
 * constructor before the screen changes it through setters. The toolbar region code is derived.
 * While the core service is disconnected it follows the selected region UUID, looked up on a
 * background thread. While connected it follows the connected server's region code. A server
 * refresh is guarded by a flag so only one update runs at a time, and the update callback clears
 * the flag and shows a success or failure toast.
 */
package com.galvozo.netcapsule;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.galvozo.netcapsule.base.utils.ToastUtils;
import com.galvozo.netcapsule.coreservice.CoreServiceManager;
import com.galvozo.netcapsule.hi.HiManager;
import com.galvozo.netcapsule.ui.support.LegalManager;
import com.galvozo.tahiti.TahitiCoreServiceStateInfoManager;
import com.galvozo.tahiti.bean.VPNServer;

public class MainActivityViewModel extends AndroidViewModel {

    private MutableLiveData<Boolean> mShowRestartAdAsLiveData;
    private LiveData<Boolean> mCoreServiceConnectedAsLiveData;
    private MutableLiveData<Boolean> mServersRefreshingAsLiveData;
    private MediatorLiveData<String> mToolbarRegionCodeAsLiveData;
    private MutableLiveData<Boolean> mShowSplashAsLiveData;
    private MutableLiveData<Boolean> mShowAdLoadingAsLiveData;

    public MainActivityViewModel(Application application) {
        super(application);

        // Returned as is by getCoreServiceConnectedAsLiveData, so observers watch the manager's
        // own LiveData rather than a copy held here.
        mCoreServiceConnectedAsLiveData = TahitiCoreServiceStateInfoManager.getInstance(application).getCoreServiceConnectedAsLiveData();
        // Toolbar wiring calls getApplication, which is usable once super has run; the other init
        // calls only create their LiveData with starting values.
        initToolbar();
        initServersRefresh();
        initRestartAd();
        initSplash();
        initAdLoading();
    }

    public LiveData<Boolean> getCoreServiceConnectedAsLiveData() {
        return mCoreServiceConnectedAsLiveData;
    }

    private void initServersRefresh() {
        mServersRefreshingAsLiveData = new MutableLiveData<>(false);
    }

    public void refreshServers() {
        // A call made while a refresh is running is ignored, so repeated taps start one update.
        // The flag starts false in initServersRefresh, so getValue is not null here.
        if(mServersRefreshingAsLiveData.getValue()) {
            return;
        }

        mServersRefreshingAsLiveData.setValue(true);
        // The callback resets the flag before showing a toast. A code of 0 shows the success
        // message, and any other code shows the network-unavailable message.
        HiManager.getInstance(getApplication()).update(code -> {
            mServersRefreshingAsLiveData.setValue(false);
            if(code == 0) {
                ToastUtils.showToast(getApplication(), getApplication().getResources().getString(R.string.vs_feature_region_refresh_tips_success));
            } else {
                ToastUtils.showToast(getApplication(), getApplication().getResources().getString(R.string.vs_common_tips_network_unavailable));
            }
        }, 0, "page_main");
    }

    public LiveData<Boolean> getServersRefreshingAsLiveData() {
        return mServersRefreshingAsLiveData;
    }

    private void initRestartAd() {
        mShowRestartAdAsLiveData = new MutableLiveData<>(false);
    }

    public void setShowRestartAd(boolean show) {
        mShowRestartAdAsLiveData.setValue(show);
    }

    public LiveData<Boolean> getShowRestartAdAsLiveData() {
        return mShowRestartAdAsLiveData;
    }

    private void initToolbar() {
        mToolbarRegionCodeAsLiveData = new MediatorLiveData<>();

        LiveData<String> regionUUIDSelectedAsLiveData = CoreServiceManager.getInstance(getApplication()).getRegionUUIDSelectedAsLiveData();
        LiveData<VPNServer> connectedServerAsLiveData = TahitiCoreServiceStateInfoManager.getInstance(getApplication()).getCoreServiceConnectedServerAsLiveData();
        // Each change in the connected state switches the mediator between the selected-region
        // source and the connected-server source.
        mToolbarRegionCodeAsLiveData.addSource(TahitiCoreServiceStateInfoManager.getInstance(getApplication()).getCoreServiceConnectedAsLiveData(), isConnected -> {
            // Both sources are dropped before one is re-added on each connection change, because
            // MediatorLiveData throws when the same source is added with a different observer.
            mToolbarRegionCodeAsLiveData.removeSource(regionUUIDSelectedAsLiveData);
            mToolbarRegionCodeAsLiveData.removeSource(connectedServerAsLiveData);

            // A null state counts as disconnected, so before the service reports anything the
            // toolbar follows the selected region.
            if(isConnected == null || !isConnected) {
                mToolbarRegionCodeAsLiveData.addSource(regionUUIDSelectedAsLiveData, uuid -> {
                    // The region lookup runs off the main thread, so its result is delivered with
                    // postValue, the LiveData call allowed from a background thread.
                    new Thread(()->{
                        mToolbarRegionCodeAsLiveData.postValue(CoreServiceManager.getInstance(getApplication()).getRegionCode(uuid));
                    }).start();
                });
            } else {
                mToolbarRegionCodeAsLiveData.addSource(connectedServerAsLiveData, vpnServer -> {
                    // The server is null once the connection ends.
                    if (vpnServer != null) {
                        mToolbarRegionCodeAsLiveData.setValue(vpnServer.getRegionCode());
                    }
                });
            }
        });
    }

    public LiveData<String> getToolbarRegionCodeAsLiveData() {
        return mToolbarRegionCodeAsLiveData;
    }

    /**
     * Passed through from LegalManager; this ViewModel keeps no field for it.
     */
    public LiveData<Boolean> getInLegalRegionAsLiveData() {
        return LegalManager.getInstance(getApplication()).getInLegalRegionAsLiveData();
    }

    private void initSplash() {
        mShowSplashAsLiveData = new MutableLiveData<>(true);
    }

    public boolean getShowSplash() {
        // Comparing with Boolean.TRUE returns false for a null value instead of throwing on
        // unboxing.
        return Boolean.TRUE.equals(mShowSplashAsLiveData.getValue());
    }

    public void setShowSplash(boolean show) {
        mShowSplashAsLiveData.setValue(show);
    }

    public LiveData<Boolean> getShowSplashAsLiveData() {
        return mShowSplashAsLiveData;
    }

    private void initAdLoading() {
        mShowAdLoadingAsLiveData = new MutableLiveData<>(false);
    }

    public void showAdLoading(boolean show) {
        mShowAdLoadingAsLiveData.setValue(show);
    }

    public LiveData<Boolean> getShowAdLoadingAsLiveData() {
        return mShowAdLoadingAsLiveData;
    }
}
