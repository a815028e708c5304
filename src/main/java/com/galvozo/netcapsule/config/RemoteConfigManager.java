/*
 * Wraps Firebase Remote Config in a lazily created singleton. The first getInstance call sets the
 * minimum fetch interval, registers in-app defaults and starts one asynchronous fetch-and-activate
 * whose result is only logged. Every getter reads the shared FirebaseRemoteConfig instance at call
 * time, so it returns the bundled default until fetched values are activated. init gives the
 * core-service state manager a callback that reads the post-connection time limit from the same
 * store.
 */
package com.galvozo.netcapsule.config;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.galvozo.netcapsule.MainApplication;
import com.galvozo.netcapsule.utils.AdUtils;
import com.galvozo.tahiti.TahitiCoreServiceStateInfoManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfigManager {
    private static final String TAG = RemoteConfigManager.class.getSimpleName();

    /**
     * 21600 seconds is 6 × 3600; fetches inside this window are answered from the cache instead of
     * the network.
     */
    private static final long FETCH_INTERVAL_IN_SECONDS = 21600;

    private static final String KEY_FAKE_CONNECTION_DURATION = "fake_connection_duration";
    private static final String KEY_MAX_TIME_UPDATING_UI_AFTER_CONNECTED = "max_time_updating_ui_after_connected";

    private static final String KEY_AD_CONFIG = "vad_cfg";

    private static final String KEY_VCFG_UPDATE_VERSION = "vcfg_update_version";

    private static final String KEY_OWN_INTERSTITIAL_AD_CONFIG_RANDOM = "own_interstitial_random";

    private static final String KEY_DEFAULT_APP_OPEN_COUNT = "default_app_open_count";

    private static final String KEY_OPEN_AD_LOAD_MAX_DURATION = "open_ad_load_max_duration";

    /**
     * volatile so that, under double-checked locking, another thread never sees a partly
     * constructed object.
     */
    private volatile static RemoteConfigManager instance;

    private RemoteConfigManager() {
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Cache for 6 hours
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(FETCH_INTERVAL_IN_SECONDS)
                .build();

        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // Defaults are registered before the fetch so getters have a value when the fetch fails or
        // has not finished.
        firebaseRemoteConfig.setDefaultsAsync(generateDefaultValues());

        // Callers are not notified when this completes, so reads made before activation return the
        // defaults.
        firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if(task.isSuccessful()) {
                            Log.d(TAG, "onComplete: Fetch and activate succeeded");
                        } else {
                            Log.d(TAG, "onComplete: Fetch failed");
                        }
                    }
                });
    }

    public static RemoteConfigManager getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both passed the first check from each constructing one.
        if(instance == null) {
            synchronized (RemoteConfigManager.class) {
                if(instance == null) instance = new RemoteConfigManager();
            }
        }
        return instance;
    }

    /**
     * Both JSON reads share one try block. If reading the first asset throws IOException, neither
     * JSON key gets a default, but the numeric defaults below are still added.
     */
    private Map<String, Object> generateDefaultValues() {
        Map<String, Object> defaultValues = new HashMap<>();
        defaultValues.put(KEY_FAKE_CONNECTION_DURATION, 10000L);
        defaultValues.put(KEY_MAX_TIME_UPDATING_UI_AFTER_CONNECTED, 20000L);
        try {
            defaultValues.put(KEY_OWN_INTERSTITIAL_AD_CONFIG_RANDOM, AdUtils.getJsonData(MainApplication.getContext(), "remote/own_interstitial_random.json"));

            defaultValues.put(KEY_AD_CONFIG, parseAdConfig(AdUtils.getJsonData(MainApplication.getContext(), "vcfg/default.json")));
        } catch (IOException e) {
            e.printStackTrace();
        }
        defaultValues.put(KEY_VCFG_UPDATE_VERSION, 12205);
        defaultValues.put(KEY_DEFAULT_APP_OPEN_COUNT, 2);
        defaultValues.put(KEY_OPEN_AD_LOAD_MAX_DURATION, 3);
        return defaultValues;
    }

    /**
     * Returns the string stored under vad_cfg in the bundled JSON, so {"vad_cfg":"abc"} gives abc.
     * On malformed JSON or a missing field it prints the stack trace and returns an empty string.
     */
    private String parseAdConfig(String str) {
        String res = "";
        try {
            JSONObject jsonObject = new JSONObject(str);
            res = jsonObject.getString("vad_cfg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * The callback reads the value on every call, so a config activated after init is used without
     * calling init again.
     */
    public void init(Context context) {
        TahitiCoreServiceStateInfoManager.getInstance(context)
                .setConfig(new TahitiCoreServiceStateInfoManager.IConfig() {
            @Override
            public long getMaxTimeShowingAdAfterConnected() {
                return FirebaseRemoteConfig.getInstance().getLong(KEY_MAX_TIME_UPDATING_UI_AFTER_CONNECTED);
            }
        });
    }

    public String getOwnInterstitialAdConfigRandom() {
        return FirebaseRemoteConfig.getInstance().getString(KEY_OWN_INTERSTITIAL_AD_CONFIG_RANDOM);
    }

    public long getOpenAdLoadMaxDuration() {
        return FirebaseRemoteConfig.getInstance().getLong(KEY_OPEN_AD_LOAD_MAX_DURATION);
    }

    public long getDefaultAppOpenCount() {
        return FirebaseRemoteConfig.getInstance().getLong(KEY_DEFAULT_APP_OPEN_COUNT);
    }

    public String getAdConfig() {
        return FirebaseRemoteConfig.getInstance().getString(KEY_AD_CONFIG);
    }

    public long getUpdateVersion() {
        return FirebaseRemoteConfig.getInstance().getLong(KEY_VCFG_UPDATE_VERSION);
    }
}
