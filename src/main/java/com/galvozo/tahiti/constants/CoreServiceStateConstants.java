package com.galvozo.tahiti.constants;

/**
 * The core service moves DISCONNECTED, TESTING, CONNECTING, FAKE_CONNECTING, CONNECTED, and on a
 * stop DISCONNECTING back to DISCONNECTED.
 */
public class CoreServiceStateConstants {
    public static final int CORE_SERVICE_STATE_DISCONNECTED = 0;
    public static final int CORE_SERVICE_STATE_TESTING = 1;
    public static final int CORE_SERVICE_STATE_CONNECTING = 2;
    /**
     * The tunnel is up; the UI still shows connecting while an ad may load.
     */
    public static final int CORE_SERVICE_STATE_FAKE_CONNECTING = 3;
    public static final int CORE_SERVICE_STATE_CONNECTED = 4;
    public static final int CORE_SERVICE_STATE_DISCONNECTING = 5;

    public static boolean isDisconnected(int state) {
        return state == CORE_SERVICE_STATE_DISCONNECTED;
    }

    public static boolean isTesting(int state) {
        return state == CORE_SERVICE_STATE_TESTING;
    }

    public static boolean isConnecting(int state) {
        return state == CORE_SERVICE_STATE_CONNECTING;
    }

    public static boolean isFakeConnecting(int state) {
        return state == CORE_SERVICE_STATE_FAKE_CONNECTING;
    }

    public static boolean isConnected(int state) {
        return state == CORE_SERVICE_STATE_CONNECTED;
    }

    public static boolean isDisconnecting(int state) {
        return state == CORE_SERVICE_STATE_DISCONNECTING;
    }
}
