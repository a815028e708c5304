package com.galvozo.netcapsule.hi;

/**
 * Told, on the main thread, how a server list update ended: 0 when the list came, else the
 * error code.
 */
public interface HiResponseUpdateListener {
    void onResponse(int code);
}
