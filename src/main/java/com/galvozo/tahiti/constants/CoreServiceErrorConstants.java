package com.galvozo.tahiti.constants;

/**
 * Why the core service stopped. Codes below CORE_SERVICE_ERROR_CODE_CONNECT_USED_UP are faults of
 * the device; codes from it up are faults of the connection.
 */
public class CoreServiceErrorConstants {
    /**
     * A stop that was asked for.
     */
    public static final int CORE_SERVICE_ERROR_IDLE = 0;
    /**
     * The VPN interface could not be set up: establish() gave none.
     */
    public static final int CORE_SERVICE_ERROR_CODE_ESTABLISH = 1;
    /**
     * Every server of the region was tried and none could be used.
     */
    public static final int CORE_SERVICE_ERROR_CODE_CONNECT_USED_UP = 100;
    /**
     * Testing and connecting did not finish within the time given.
     */
    public static final int CORE_SERVICE_ERROR_CODE_CONNECT_TIMEOUT = 101;
}
