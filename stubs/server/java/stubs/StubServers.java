/*
 * Starts the stub API server and the stub collector once per JVM and points the app's endpoint
 * settings at them (ServerManager's and ZalmeVio's system properties).
 */
package stubs;

import com.galvozo.netcapsule.server.ServerManager;
import com.zalmevio.analytics.ZalmeVio;

import java.io.IOException;

public class StubServers {
    private static StubApiServer sApiServer;
    private static StubCollector sCollector;

    public static synchronized void start() throws IOException {
        if (sApiServer == null) {
            sApiServer = new StubApiServer();
            sCollector = new StubCollector();
        }
        System.setProperty(ServerManager.PROPERTY_BASE_URL, sApiServer.getBaseUrl());
        System.setProperty(ZalmeVio.PROPERTY_COLLECTOR_BASE_URL, sCollector.getBaseUrl());
    }

    public static StubApiServer api() {
        return sApiServer;
    }

    public static StubCollector collector() {
        return sCollector;
    }
}
