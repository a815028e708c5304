package com.galvozo.tahiti.coreservice.bg;

import android.app.Notification;

import com.galvozo.tahiti.bean.CoreServiceState;
import com.galvozo.tahiti.bean.VPNServer;

/**
 * The foreground notification of the core service. The app gives its own through
 * TahitiApplication.onCoreServiceNeedStartForeground; the service rebuilds it at each change of
 * state.
 */
public abstract class ServiceNotification {
    protected final VpnService mService;

    public ServiceNotification(VpnService service) {
        mService = service;
    }

    public abstract int getNotificationId();

    /**
     * @param connectedServer the server in use, null when not connected
     */
    public abstract Notification buildNotification(CoreServiceState coreServiceState, VPNServer connectedServer);
}
