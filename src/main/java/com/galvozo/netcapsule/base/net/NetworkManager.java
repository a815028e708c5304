/*
 * Keeps one process-wide LiveData telling whether the device has a connected default network. The
 * single instance is built lazily under a class lock from the application context. It seeds the
 * value from the active network at construction, then updates it from a default-network callback
 * that stays registered for as long as the process lives.
 */
package com.galvozo.netcapsule.base.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * Follows the device's default network.
 */
public class NetworkManager {
    private static NetworkManager sNetworkManager;

    private final MutableLiveData<Boolean> mConnectedAsLiveData;

    private NetworkManager(Context appContext) {
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null NetworkInfo means no active network, which counts as not connected.
        mConnectedAsLiveData = new MutableLiveData<>(info != null && info.isConnected());
        // postValue rather than setValue, since ConnectivityManager callbacks are not delivered on
        // the main thread.
        manager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                mConnectedAsLiveData.postValue(true);
            }

            @Override
            public void onLost(Network network) {
                mConnectedAsLiveData.postValue(false);
            }
        });
    }

    public static synchronized NetworkManager getInstance(Context context) {
        if (sNetworkManager == null) {
            // The application context is kept so the long-lived callback holds no activity.
            sNetworkManager = new NetworkManager(context.getApplicationContext());
        }
        return sNetworkManager;
    }

    public LiveData<Boolean> getConnectedAsLiveData() {
        return mConnectedAsLiveData;
    }
}
