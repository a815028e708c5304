/*
 * The host's part of the VPN interface, given to Robolectric by the tests and the start command:
 * the desktop JDK can't parse the numeric addresses VpnService.Builder takes, and Robolectric
 * emulates no tun interface. This shadow keeps what the app configures and, as the OS would, hands
 * back a descriptor from establish(); establishFails makes it hand back none.
 */
package stubs;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    public static String sSession;
    public static final List<String> sAddresses = new ArrayList<>();
    public static final List<String> sRoutes = new ArrayList<>();
    public static final List<String> sDnsServers = new ArrayList<>();
    public static final List<String> sDisallowedApplications = new ArrayList<>();
    public static boolean sEstablishFails = false;

    @RealObject
    private VpnService.Builder mRealBuilder;

    public static void reset() {
        sSession = null;
        sAddresses.clear();
        sRoutes.clear();
        sDnsServers.clear();
        sDisallowedApplications.clear();
        sEstablishFails = false;
    }

    @Implementation
    protected VpnService.Builder setSession(String session) {
        sSession = session;
        return mRealBuilder;
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        sAddresses.add(address + "/" + prefixLength);
        return mRealBuilder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        sRoutes.add(address + "/" + prefixLength);
        return mRealBuilder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        sDnsServers.add(address);
        return mRealBuilder;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) {
        sDisallowedApplications.add(packageName);
        return mRealBuilder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        if (sEstablishFails) {
            return null;
        }
        File tun = File.createTempFile("tun", null);
        tun.deleteOnExit();
        return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
