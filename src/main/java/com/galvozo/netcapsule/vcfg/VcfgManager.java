/*
 * Holds the ad configuration JSON for the app, chosen once at init from either a bundled asset
 * file or the remote config string. The remote copy wins only if it parses and the remote update
 * version is above the version stamped in the asset; otherwise the asset's "vad_cfg" object is
 * used. updateConfig later swaps in the remote copy when the remote version has moved past the one
 * in use. init must run before getVcfg returns anything and before updateConfig can succeed.
 */
package com.galvozo.netcapsule.vcfg;

import android.content.Context;
import android.text.TextUtils;

import com.galvozo.base.vstore.VstoreManager;
import com.galvozo.netcapsule.base.utils.LogUtils;
import com.galvozo.netcapsule.config.RemoteConfigManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class VcfgManager {
    private Context mAppContext;
    private JSONObject mVcfg = null;
    /**
     * Version of the config now held: the remote update version when remote was chosen, otherwise
     * the asset's vcfg_update_version.
     */
    private long mUsingVersion = 0;

    private static final String TAG = VcfgManager.class.getSimpleName();

    private static VcfgManager sVcfgManager = null;

    public static synchronized VcfgManager getInstance(Context context) {
        if (sVcfgManager == null) {
            sVcfgManager = new VcfgManager(context.getApplicationContext());
        }
        return sVcfgManager;
    }

    private VcfgManager(Context appContext) {
        mAppContext = appContext;
    }

    public JSONObject getVcfg() {
        return mVcfg;
    }

    /**
     * Returns true only when a config is already held, the remote version is above the one in use,
     * and the remote string parses. For example, 5 in use with remote 7 replaces it, but 7 in use
     * with remote 7 does not.
     */
    public boolean updateConfig() {
        if (mVcfg == null) {
            return false;
        }

        long currentVersion = RemoteConfigManager.getInstance().getUpdateVersion();

        if (mUsingVersion >= currentVersion) {
            return false;
        }

        JSONObject json = loadFromRemoteByFirebase();
        if (json == null) {
            return false;
        }

        updateVcfg(json);
        return true;
    }

    private void updateVcfg(JSONObject json) {
        mVcfg = json;
    }

    private boolean mInit = false;

    public void init() {
        if (mInit) {
            return;
        }
        initStoreClient();
        load();
        // Set only after load, so a failed asset read, which throws, leaves init to run again on
        // the next call.
        mInit = true;
    }

    private void load() {
        JSONObject assetJson = loadFromAssets();
        JSONObject remoteJson = loadFromRemoteByFirebase();
        long currentVersion = RemoteConfigManager.getInstance().getUpdateVersion();
        // Example: asset version 5 with remote version 7 takes the remote JSON whole, while asset
        // 7 with remote 7 falls back to the asset.
        long specialVersion = assetJson.optLong("vcfg_update_version", 0);

        if (remoteJson != null && specialVersion < currentVersion) {
            LogUtils.i(TAG, "load from remote");
            mUsingVersion = currentVersion;
            updateVcfg(remoteJson);
        } else {
            LogUtils.i(TAG, "load from asset");
            mUsingVersion = assetJson.optLong("vcfg_update_version", 0);
            try {
                // Only the "vad_cfg" sub-object of the asset is kept. If it is missing, the
                // exception is printed and mVcfg keeps its previous value, which is null on first
                // load.
                updateVcfg(assetJson.getJSONObject("vad_cfg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private JSONObject loadFromRemoteByFirebase() {
        String adConfigLast = RemoteConfigManager.getInstance().getAdConfig();
        // A null or empty remote string, or one that fails to parse, gives null, and load treats
        // that as no remote copy.
        if (TextUtils.isEmpty(adConfigLast)) {
            return null;
        }
        try {
            return new JSONObject(adConfigLast);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private JSONObject loadFromAssets() {
        InputStream inputStream = null;
        try {
            // The bundled default is required: failing to open it or parse it throws a
            // RuntimeException out of init.
            inputStream = mAppContext.getAssets().open("vcfg/default.json");
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }

        StringBuilder result = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

        try {
            String line;
            // readLine drops the line breaks, so the lines are joined with no separator before
            // parsing.
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            return new JSONObject(result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    private void initStoreClient() {
        // Registers the custom store client in init before the first load runs.
        VstoreManager.getInstance(mAppContext).createCustomStoreClient(
                "vcfg_multi",
                2);
    }
}
