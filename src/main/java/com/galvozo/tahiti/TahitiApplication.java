package com.galvozo.tahiti;

import android.app.Application;

import com.galvozo.tahiti.coreservice.bg.ServiceNotification;
import com.galvozo.tahiti.coreservice.bg.VpnService;

/**
 * The Application that an app using the core library extends. The core service reads the app's
 * name, its action activity and its foreground notification from here.
 */
public abstract class TahitiApplication extends Application {

    public abstract String getAppName();

    /**
     * The activity that the core service starts with key_extra_action when a connection is made
     * (2) or ended (3).
     */
    public abstract Class<?> getActionActivityClass();

    public abstract String getCnl();

    public abstract boolean getDebug();

    public abstract int getPublishSeconds();

    public abstract ServiceNotification onCoreServiceNeedStartForeground(VpnService service);
}
