/*
 * Builds explicit intents that start and stop VpnService, passing the servers, region and timeout
 * or an error code as extras, and stores the bypass package set as one comma-joined string. Both
 * start and stop go through startService, and the action string tells the service which one to do.
 */
package com.galvozo.tahiti;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galvozo.base.vstore.VstoreManager;
import com.galvozo.tahiti.bean.VPNServer;
import com.galvozo.tahiti.coreservice.bg.VpnService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Sends the core service its start and stop intents, and keeps the apps that bypass the VPN.
 */
public class TahitiCoreServiceUtils {
    public static final String ACTION_START = "com.galvozo.tahiti.action.START_CORE_SERVICE";
    public static final String ACTION_STOP = "com.galvozo.tahiti.action.STOP_CORE_SERVICE";

    public static final String KEY_EXTRA_SERVERS = "key_extra_servers";
    public static final String KEY_EXTRA_REGION_UUID = "key_extra_region_uuid";
    public static final String KEY_EXTRA_TIMEOUT_SECONDS = "key_extra_timeout_seconds";
    public static final String KEY_EXTRA_ERROR_CODE = "key_extra_error_code";

    private static final String KEY_APPS_BYPASS_PACKAGES = "key_core_service_apps_bypass_packages";

    public static void startCoreService(Context context, ArrayList<VPNServer> vpnServers, String regionUUID, int timeoutSeconds) {
        Intent intent = new Intent(context, VpnService.class);
        intent.setAction(ACTION_START);
        // The server list goes as a parcelable ArrayList extra under KEY_EXTRA_SERVERS, the key
        // the service reads it back from.
        intent.putParcelableArrayListExtra(KEY_EXTRA_SERVERS, vpnServers);
        intent.putExtra(KEY_EXTRA_REGION_UUID, regionUUID);
        intent.putExtra(KEY_EXTRA_TIMEOUT_SECONDS, timeoutSeconds);
        context.startService(intent);
    }

    public static void stopCoreService(Context context, int errorCode) {
        Intent intent = new Intent(context, VpnService.class);
        intent.setAction(ACTION_STOP);
        intent.putExtra(KEY_EXTRA_ERROR_CODE, errorCode);
        context.startService(intent);
    }

    /**
     * The packages whose traffic stays outside the VPN; the next connection applies them.
     */
    public static Set<String> getAppsBypassPackages(Context context) {
        // Without the isEmpty check below, splitting an empty string would add one empty package
        // name, because split returns the whole input when it finds no comma.
        String joined = VstoreManager.getInstance(context).decode(true, KEY_APPS_BYPASS_PACKAGES, "");
        Set<String> packages = new LinkedHashSet<>();
        if (!TextUtils.isEmpty(joined)) {
            // For example, "a.b,c.d" gives the set {a.b, c.d} in that order; package names cannot
            // contain commas, so the join can be split back without loss.
            packages.addAll(Arrays.asList(joined.split(",")));
        }
        return packages;
    }

    public static void setAppsBypassPackages(Context context, Set<String> packages) {
        // Writes the whole set each time and replaces the previous value; an empty set is stored
        // as an empty string, which reads back as an empty set.
        VstoreManager.getInstance(context).encode(true, KEY_APPS_BYPASS_PACKAGES, TextUtils.join(",", packages));
    }
}
