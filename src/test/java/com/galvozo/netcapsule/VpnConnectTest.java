/*
 * Drives VPN connections through CoreServiceManager and checks them through
 * TahitiCoreServiceStateInfoManager, the main activity's intent extras, the fields recorded by
 * ShadowVpnServiceBuilder and the posted notifications. The tests cover a full connect and stop, a
 * region whose servers all refuse, an interface that cannot be set up, the end of fake connecting
 * through notifyConnected, and an app picked in the bypass settings. The tests that skip the UI
 * accept the privacy policy and wait until the region list holds more than the default region
 * before they start the service.
 */
package com.galvozo.netcapsule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galvozo.netcapsule.coreservice.CoreServiceManager;
import com.galvozo.netcapsule.hi.HiManager;
import com.galvozo.netcapsule.ui.settings.appsbypass.AppsBypassSettingsActivity;
import com.galvozo.netcapsule.ui.support.SupportUtils;
import com.galvozo.tahiti.TahitiCoreServiceStateInfoManager;
import com.galvozo.tahiti.constants.CoreServiceErrorConstants;
import com.galvozo.tahiti.constants.CoreServiceStateConstants;

import org.junit.Test;

import stubs.ShadowVpnServiceBuilder;

public class VpnConnectTest extends AppTestCase {

    /**
     * Shorthand for the state singleton that each test reads.
     */
    private TahitiCoreServiceStateInfoManager state() {
        return TahitiCoreServiceStateInfoManager.getInstance(app);
    }

    @Test
    public void regionTapConnectsThenStopDisconnects() throws Exception {
        MainActivity activity = connect("region_uuid_de");

        // In key_extra_action, 2 marks the connected state and 3 the stopped one, and the waits
        // below rely on these values.
        assertEquals(2, activity.getIntent().getIntExtra("key_extra_action", -1));
        assertEquals("CONNECTED", ((TextView) activity.findViewById(R.id.connection_info)).getText().toString());
        // The toolbar region code is set later than the connection, so the test polls it instead
        // of asserting it at once.
        waitUntil(() -> "de".equals(new androidx.lifecycle.ViewModelProvider(activity).get(MainActivityViewModel.class)
                .getToolbarRegionCodeAsLiveData().getValue()));
        // The tunnel goes to the local address, with the app name as its session, one interface
        // address, one default route that covers all IPv4 traffic, and one DNS server.
        assertEquals("127.0.0.1", state().getCoreServiceConnectedServerAsLiveData().getValue().getAddress());
        assertEquals(app.getString(R.string.app_name), ShadowVpnServiceBuilder.sSession);
        assertEquals(1, ShadowVpnServiceBuilder.sAddresses.size());
        assertEquals(java.util.Collections.singletonList("0.0.0.0/0"), ShadowVpnServiceBuilder.sRoutes);
        assertEquals(1, ShadowVpnServiceBuilder.sDnsServers.size());
        // The first posted notification names the connected region by its display name.
        android.app.Notification notification = shadowOf(app.getSystemService(android.app.NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Connected: Germany", shadowOf(notification).getContentText().toString());

        // The stop goes through the manager and not the UI, and then the test waits for action 3.
        CoreServiceManager.getInstance(app).stopCoreService();
        waitUntil(() -> activity.getIntent().getIntExtra("key_extra_action", -1) == 3);
        // A stop asked for on purpose reports the idle code and not a failure code.
        assertEquals(CoreServiceErrorConstants.CORE_SERVICE_ERROR_IDLE, activity.getIntent().getIntExtra("key_extra_error_code", -1));
        assertEquals("DISCONNECTED", ((TextView) activity.findViewById(R.id.connection_info)).getText().toString());
        // The connected server is cleared to null once the service disconnects.
        assertEquals(null, state().getCoreServiceConnectedServerAsLiveData().getValue());
    }

    @Test
    public void regionWhoseServersAllRefuseEndsUsedUp() throws Exception {
        MainActivity activity = launchMainScreen();
        selectRegion(activity, "region_uuid_jp");
        waitUntil(() -> activity.getIntent().getIntExtra("key_extra_action", -1) == 3);
        // When every server of the region refuses, the stop carries CONNECT_USED_UP.
        assertEquals(CoreServiceErrorConstants.CORE_SERVICE_ERROR_CODE_CONNECT_USED_UP, activity.getIntent().getIntExtra("key_extra_error_code", -1));
        assertTrue(CoreServiceStateConstants.isDisconnected(state().getCoreServiceState().getState()));
    }

    @Test
    public void interfaceThatCantBeSetUpEndsBelowUsedUp() throws Exception {
        // This makes the interface setup fail, so the service stops before any traffic can flow.
        ShadowVpnServiceBuilder.sEstablishFails = true;
        MainActivity activity = launchMainScreen();
        selectRegion(activity, "region_uuid_us");
        waitUntil(() -> activity.getIntent().getIntExtra("key_extra_action", -1) == 3);
        // The stop reports ESTABLISH and not CONNECT_USED_UP.
        assertEquals(CoreServiceErrorConstants.CORE_SERVICE_ERROR_CODE_ESTABLISH, activity.getIntent().getIntExtra("key_extra_error_code", -1));
        // No interstitial follows such a stop: with none loaded, c2 would open the own one.
        host.runFor(java.time.Duration.ofSeconds(1));
        assertEquals(null, host.activity(com.galvozo.netcapsule.ui.ad.OwnInterstitialAdActivity.class));
    }

    @Test
    public void fakeConnectingEndsAtNotifyConnectedBeforeItsTime() throws Exception {
        // The UI is skipped: the policy is accepted and the service is started directly.
        SupportUtils.acceptPrivacyPolicy(app);
        waitUntil(() -> HiManager.getInstance(app).getVPNServerRegionList().size() > 1);
        CoreServiceManager.getInstance(app).startCoreService("region_uuid_us");
        // In fake connecting the real tunnel is already up while the reported state still lags
        // behind, and start marks the moment this phase was first seen.
        waitUntil(() -> CoreServiceStateConstants.isFakeConnecting(state().getCoreServiceState().getState()));
        long start = SystemClock.elapsedRealtime();
        assertTrue(state().getCoreServiceConnectedForReal());

        // notifyConnected ends the fake phase at once, so connected becomes true well before the
        // configured maximum time for showing an ad after connecting.
        state().notifyConnected();
        assertTrue(state().getCoreServiceConnected());
        assertTrue(SystemClock.elapsedRealtime() - start < state().getConfig().getMaxTimeShowingAdAfterConnected());
    }

    @Test
    public void appChosenInBypassSettingsIsDisallowedAtTheNextConnection() throws Exception {
        // A launcher app gives the bypass list an entry to pick.
        installLauncherApp("org.example.browser");
        host.launch();
        host.deliver();
        app.startActivity(new Intent(app, AppsBypassSettingsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.deliver();
        ListView list = host.activity(AppsBypassSettingsActivity.class).findViewById(R.id.apps_list);
        int position = 0;
        // The adapter items are package names, and the scan finds the row of the installed app.
        while (!"org.example.browser".equals(list.getAdapter().getItem(position))) {
            position++;
        }
        ((CompoundButton) list.getAdapter().getView(position, null, list).findViewById(R.id.app_switch)).setChecked(true);

        // The connection starts only after the choice, so the bypass setting is read when the
        // tunnel is built.
        SupportUtils.acceptPrivacyPolicy(app);
        waitUntil(() -> HiManager.getInstance(app).getVPNServerRegionList().size() > 1);
        CoreServiceManager.getInstance(app).startCoreService("region_uuid_us");
        waitUntil(() -> state().getCoreServiceConnectedForReal());
        // The builder received exactly this one package as disallowed.
        assertEquals(java.util.Collections.singletonList("org.example.browser"), ShadowVpnServiceBuilder.sDisallowedApplications);
    }

    /**
     * Installs a package in the shadow package manager, together with a MAIN/LAUNCHER resolve
     * entry labelled Browser.
     */
    private void installLauncherApp(String packageName) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = packageName;
        resolveInfo.activityInfo.name = packageName + ".Main";
        resolveInfo.activityInfo.applicationInfo = packageInfo.applicationInfo;
        resolveInfo.nonLocalizedLabel = "Browser";
        // Registering for the launcher intent makes queries for launchable apps return this
        // package.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolveInfo);
    }
}
