/*
 * Builds the VPN core service's ongoing notification on top of ServiceNotification, which supplies
 * mService. buildNotification turns the current state and connected server into a new Notification
 * on each call. getNotificationId gives the same id every time, so each rebuilt notification is
 * tied to that one id.
 */
package com.galvozo.netcapsule.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.galvozo.netcapsule.R;
import com.galvozo.tahiti.TahitiApplication;
import com.galvozo.tahiti.bean.CoreServiceState;
import com.galvozo.tahiti.bean.VPNServer;
import com.galvozo.tahiti.constants.CoreServiceStateConstants;
import com.galvozo.tahiti.coreservice.bg.ServiceNotification;
import com.galvozo.tahiti.coreservice.bg.VpnService;

/**
 * The core service's notification on the "vpn-core-service" channel: the app name and the state,
 * or the connected server's region name once connected. A tap opens the action activity.
 */
public class ConnectionInfoNotification extends ServiceNotification {
    /**
     * The fixed id returned for every build of this notification.
     */
    private static final int NOTIFICATION_ID = 1001;

    public ConnectionInfoNotification(VpnService service) {
        super(service);
    }

    @Override
    public int getNotificationId() {
        return NOTIFICATION_ID;
    }

    @Override
    public Notification buildNotification(CoreServiceState coreServiceState, VPNServer connectedServer) {
        TahitiApplication app = (TahitiApplication) mService.getApplication();
        Intent intent = new Intent(mService, app.getActionActivityClass());
        // Request code 0 with FLAG_UPDATE_CURRENT makes every rebuild reuse one PendingIntent.
        // FLAG_IMMUTABLE states its mutability, which API 31 and later require.
        PendingIntent contentIntent = PendingIntent.getActivity(mService, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String text;
        int state = coreServiceState.getState();
        // A connected state with a null server shows no region: it goes on to the checks below
        // and, if none of them matches, ends at "Connecting...".
        if (CoreServiceStateConstants.isConnected(state) && connectedServer != null) {
            text = "Connected: " + connectedServer.getRegionName();
        } else if (CoreServiceStateConstants.isDisconnecting(state)) {
            text = "Disconnecting...";
        } else if (CoreServiceStateConstants.isDisconnected(state)) {
            text = "Disconnected";
        } else {
            // Every state that none of the checks above matches is shown as connecting.
            text = "Connecting...";
        }

        // On API 26 and later, the notification only shows if a channel with this id exists.
        // setOngoing keeps the user from swiping it away while the service runs.
        return new NotificationCompat.Builder(mService, "vpn-core-service")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(app.getAppName())
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build();
    }
}
