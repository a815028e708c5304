/*
 * Tests the server-list refresh through HiManager and the legal-region verdict through
 * LegalManager. A refresh from the main screen must fill the regions and keep them for a new
 * instance. A cleared preference store must leave only a default region. A ko-KP locale must give
 * a not-legal verdict with no toast, and a closed port must give the network-unavailable toast.
 * The persistence checks call drop on a manager class and then read through getInstance again,
 * expecting the same answer.
 */
package com.galvozo.netcapsule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvozo.netcapsule.hi.HiManager;
import com.galvozo.netcapsule.server.ServerManager;
import com.galvozo.netcapsule.ui.support.LegalManager;
import com.galvozo.tahiti.bean.VPNServer;
import com.galvozo.tahiti.bean.VPNServerRegion;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;
import java.util.Locale;

import stubs.StubServers;

public class ServerListTest extends AppTestCase {

    @Test
    public void refreshFillsRegionsShowsSuccessAndIsKeptForTheNextStart() throws Exception {
        MainActivity activity = launchMainScreen();
        activity.findViewById(R.id.servers_refresh_btn).performClick();
        // The regions are read only after the success toast shows, because reading any earlier
        // could see the list from before the answer arrived.
        waitUntil(() -> app.getString(R.string.vs_feature_region_refresh_tips_success).equals(ShadowToast.getTextOfLatestToast()));

        List<VPNServerRegion> regions = HiManager.getInstance(app).getVPNServerRegionList();
        // The default region comes first and three regions from the answer follow it; the default
        // region holds five servers.
        assertEquals("region_uuid_default", regions.get(0).getRegionUUID());
        assertEquals(4, regions.size());
        assertEquals(5, regions.get(0).getVPNServerList().size());
        // Servers of the second region carry that region's code, UUID and display name.
        VPNServer server = regions.get(1).getVPNServerList().get(0);
        assertEquals("us", server.getRegionCode());
        assertEquals("region_uuid_us", server.getRegionUUID());
        assertEquals("United States", server.getRegionName());

        // After the drop, a new HiManager must give back all four regions without a second
        // refresh.
        drop(HiManager.class);
        assertEquals(4, HiManager.getInstance(app).getVPNServerRegionList().size());
    }

    @Test
    public void freshInstallWithoutAnswerHasOnlyTheDefaultRegion() throws Exception {
        // The embedded list is encrypted under a key the project doesn't hold.
        drop(HiManager.class);
        // Clearing the vstore_multi preferences removes any list kept from an earlier refresh,
        // which leaves one default region with no servers.
        app.getSharedPreferences("vstore_multi", 0).edit().clear().commit();
        List<VPNServerRegion> regions = HiManager.getInstance(app).getVPNServerRegionList();
        assertEquals(1, regions.size());
        assertTrue(regions.get(0).getVPNServerList().isEmpty());
    }

    @Test
    public void geoRestrictedAnswerMarksNotLegalWithoutToast() throws Exception {
        boolean[] called = {false};
        Locale locale = Locale.getDefault();
        // The default locale stays changed only for the update call and is restored in finally, so
        // later tests keep their locale even if the wait times out.
        Locale.setDefault(new Locale("ko", "KP"));
        try {
            // The callback only sets called[0], and the test later requires that it never ran for
            // this answer.
            HiManager.getInstance(app).update(code -> called[0] = true, 0, "test");
            // The wait needs an explicit false, so a LiveData that has not been set yet (null)
            // does not end it.
            waitUntil(() -> Boolean.FALSE.equals(LegalManager.getInstance(app).getInLegalRegionAsLiveData().getValue()));
        } finally {
            Locale.setDefault(locale);
        }
        assertFalse(called[0]);
        assertNull(ShadowToast.getTextOfLatestToast());
        // A new LegalManager must still report false.
        drop(LegalManager.class);
        assertFalse(LegalManager.getInstance(app).getInLegalRegionAsLiveData().getValue());
    }

    @Test
    public void unreachableServerGivesNetworkUnavailable() throws Exception {
        MainActivity activity = launchMainScreen();
        int closedPort;
        // Binding to port 0 takes a free port, and closing the socket at once leaves that port
        // with no listener, so any connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The base URL is set through the system property before the refresh click sends the
        // request.
        System.setProperty(ServerManager.PROPERTY_BASE_URL, "http://127.0.0.1:" + closedPort);
        try {
            activity.findViewById(R.id.servers_refresh_btn).performClick();
            waitUntil(() -> app.getString(R.string.vs_common_tips_network_unavailable).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // This runs in finally, so it happens even when the wait fails.
            StubServers.start();
        }
    }
}
