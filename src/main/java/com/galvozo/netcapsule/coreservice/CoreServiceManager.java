/*
 * Starts and stops the VPN core service and remembers which server region the user picked. The
 * selected region UUID lives in one field, is mirrored to a LiveData and persisted through
 * VstoreManager, and is loaded back from storage when the singleton is first built. Start requests
 * pass a state check in toggleCoreService. startCoreService then resolves the stored UUID to a
 * region from HiManager's list, or to a catch-all default region, and passes its servers to
 * TahitiCoreServiceUtils.
 */
package com.galvozo.netcapsule.coreservice;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galvozo.base.vstore.VstoreManager;
import com.galvozo.netcapsule.R;
import com.galvozo.netcapsule.base.utils.LiveDataUtils;
import com.galvozo.netcapsule.base.utils.ToastUtils;
import com.galvozo.netcapsule.hi.HiManager;
import com.galvozo.netcapsule.report.AppReport;
import com.galvozo.netcapsule.ui.support.SupportUtils;
import com.galvozo.tahiti.TahitiCoreServiceStateInfoManager;
import com.galvozo.tahiti.TahitiCoreServiceUtils;
import com.galvozo.tahiti.bean.CoreServiceState;
import com.galvozo.tahiti.bean.VPNServer;
import com.galvozo.tahiti.bean.VPNServerRegion;
import com.galvozo.tahiti.constants.CoreServiceErrorConstants;
import com.galvozo.tahiti.constants.CoreServiceStateConstants;

import java.util.ArrayList;
import java.util.List;

public class CoreServiceManager {
    /**
     * Holds the application context, so the singleton does not keep whichever Activity first
     * called getInstance.
     */
    private Context mAppContext;

    private static CoreServiceManager sCoreServiceManager;

    private String mVPNServerRegionUUIDSelected;
    private MutableLiveData<String> mVPNServerRegionUUIDSelectedAsLiveData;


    private CoreServiceManager(Context context) {
        mAppContext = context.getApplicationContext();

        initVPNServerRegionUUIDSelected();
    }

    /**
     * Synchronized lazy creation; the context passed on any later call is ignored.
     */
    public static synchronized CoreServiceManager getInstance(Context context) {
        if (sCoreServiceManager == null) {
            sCoreServiceManager = new CoreServiceManager(context);
        }
        return sCoreServiceManager;
    }

    /**
     * While a connect, test, fake connect or disconnect is in progress, shows a toast and does
     * nothing else. In the connected or disconnected state it stores regionUUID and starts the
     * service. Any other state matches no branch and does nothing.
     */
    public void toggleCoreService(String regionUUID) {
        CoreServiceState coreServiceState = TahitiCoreServiceStateInfoManager
                .getInstance(mAppContext).getCoreServiceState();
        if (CoreServiceStateConstants.isConnecting(coreServiceState.getState()) ||
                CoreServiceStateConstants.isTesting(coreServiceState.getState()) ||
                CoreServiceStateConstants.isFakeConnecting(coreServiceState.getState())) {
            ToastUtils.showToast(mAppContext, "Connecting, please try later");
        } else if (CoreServiceStateConstants.isDisconnecting(coreServiceState.getState())) {
            ToastUtils.showToast(mAppContext, "Disconnecting, please try later");
        } else if (CoreServiceStateConstants.isConnected(coreServiceState.getState())) {
            getInstance(mAppContext).startCoreService(regionUUID);
        } else if (CoreServiceStateConstants.isDisconnected(coreServiceState.getState())) {
            getInstance(mAppContext).startCoreService(regionUUID);
        }
    }

    /**
     * Same state checks as the overload above, but it starts with the region already selected.
     */
    public void toggleCoreService() {
        CoreServiceState coreServiceState = TahitiCoreServiceStateInfoManager
                .getInstance(mAppContext).getCoreServiceState();
        if (CoreServiceStateConstants.isConnecting(coreServiceState.getState()) ||
                CoreServiceStateConstants.isTesting(coreServiceState.getState()) ||
                CoreServiceStateConstants.isFakeConnecting(coreServiceState.getState())) {
            ToastUtils.showToast(mAppContext, "Connecting, please try later");
        } else if (CoreServiceStateConstants.isDisconnecting(coreServiceState.getState())) {
            ToastUtils.showToast(mAppContext, "Disconnecting, please try later");
        } else if (CoreServiceStateConstants.isConnected(coreServiceState.getState())) {
            getInstance(mAppContext).startCoreService();
        } else if (CoreServiceStateConstants.isDisconnected(coreServiceState.getState())) {
            getInstance(mAppContext).startCoreService();
        }
    }

    /**
     * The region is saved first because startCoreService reads only the field.
     */
    public void startCoreService(String regionUUID) {
        updateRegionUUIDSelected(regionUUID);
        startCoreService();
    }
    public void startCoreService() {
        // Returns when the privacy policy confirmation is shown, so nothing is reported or
        // started.
        if (SupportUtils.checkToShowPrivacyPolicyConfirm(mAppContext)) {
            return;
        }

        VPNServerRegion vpnServerRegion = getVPNServerRegionByRegionUUID(mVPNServerRegionUUIDSelected);

        // Copies the region's servers into a new list, which stays empty when the region has no
        // list.
        ArrayList<VPNServer> vpnServWithPort = new ArrayList<>();
            if(vpnServerRegion.getVPNServerList()!=null){

                vpnServWithPort.addAll(vpnServerRegion.getVPNServerList());
            }

        AppReport.reportConnectionStart();

        TahitiCoreServiceUtils.startCoreService(mAppContext,
                vpnServWithPort,
                vpnServerRegion.getRegionUUID(),
                90);
    }

    public void stopCoreService() {
        TahitiCoreServiceUtils.stopCoreService(mAppContext,
                CoreServiceErrorConstants.CORE_SERVICE_ERROR_IDLE);
    }

    /**
     * Returns the first region whose UUID matches; TextUtils.equals treats two nulls as equal.
     * Servers of each non-matching region are collected on the way, and a match returns at once,
     * so the fallback holds every region's servers. Example: regions A[s1] and B[s2,s3] looked up
     * with an unknown UUID give a default region holding s1, s2 and s3.
     */
    private VPNServerRegion getVPNServerRegionByRegionUUID(String regionUUID) {
        List<VPNServer> vpnServerList = new ArrayList<>();
        List<VPNServerRegion> vpnServerRegionList = HiManager.getInstance(mAppContext).getVPNServerRegionList();
        for (int i = 0; i < vpnServerRegionList.size(); i++) {
            VPNServerRegion vpnServerRegion = vpnServerRegionList.get(i);
            if (TextUtils.equals(vpnServerRegion.getRegionUUID(), regionUUID))
                return vpnServerRegion;

            vpnServerList.addAll(vpnServerRegion.getVPNServerList());
        }

        // No match: fall back to a default region holding all known servers
        VPNServerRegion vpnServerRegion = new VPNServerRegion();
        vpnServerRegion.setRegionUUID("region_uuid_default");
        vpnServerRegion.setRegionCode("default");
        vpnServerRegion.setRegionName(mAppContext.getString(R.string.vs_region_default_desc));
        vpnServerRegion.setVPNServerList(vpnServerList);

        return vpnServerRegion;
    }

    private void initVPNServerRegionUUIDSelected() {
        // Uses region_uuid_default when nothing is stored. That UUID resolves to the fallback
        // region unless a listed region carries it.
        mVPNServerRegionUUIDSelected = VstoreManager.getInstance(mAppContext).decode(true, "key_core_service_region_uuid_selected", "region_uuid_default");
        mVPNServerRegionUUIDSelectedAsLiveData = new MutableLiveData<>(mVPNServerRegionUUIDSelected);
    }

    /**
     * Updates the field, notifies observers and persists the value. LiveData.setValue must be
     * called on the main thread.
     */
    public void updateRegionUUIDSelected(String regionUUID) {

        mVPNServerRegionUUIDSelected = regionUUID;
        mVPNServerRegionUUIDSelectedAsLiveData.setValue(regionUUID);

        VstoreManager.getInstance(mAppContext).encode(true, "key_core_service_region_uuid_selected", mVPNServerRegionUUIDSelected);

    }
    public LiveData<String> getRegionUUIDSelectedAsLiveData() {
        return LiveDataUtils.copy(mVPNServerRegionUUIDSelectedAsLiveData);
    }

    public String getRegionCode(String regionUUID) {
        String regionCode = null;
        List<VPNServerRegion> vpnServerRegionList = HiManager.getInstance(mAppContext).getVPNServerRegionList();
        for (int i = 0; i < vpnServerRegionList.size(); i++) {
            VPNServerRegion vpnServerRegion = vpnServerRegionList.get(i);
            if (TextUtils.equals(vpnServerRegion.getRegionUUID(), regionUUID)) {
                regionCode = vpnServerRegion.getRegionCode();
                break;
            }
        }

        // Returns default when no region matches or the matched code is null or empty, so an
        // unknown UUID gives default.
        return TextUtils.isEmpty(regionCode) ? "default" : regionCode;
    }
}
