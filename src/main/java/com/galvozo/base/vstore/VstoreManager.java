package com.galvozo.base.vstore;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's key-value store. Values outlive the process. The boolean of decode and encode picks
 * the store: true the one shared by the app's processes, false the one of this process alone.
 * Numbers are kept as long, so a number stored as long reads back as int and the other way round.
 */
public class VstoreManager {
    private static final String STORE_MULTI_PROCESS = "vstore_multi";
    private static final String STORE_SINGLE_PROCESS = "vstore_single";

    private static VstoreManager sVstoreManager;

    private final Context mAppContext;
    private final Map<String, SharedPreferences> mCustomStoreClients = new HashMap<>();

    private VstoreManager(Context appContext) {
        mAppContext = appContext;
    }

    public static synchronized VstoreManager getInstance(Context context) {
        if (sVstoreManager == null) {
            sVstoreManager = new VstoreManager(context.getApplicationContext());
        }
        return sVstoreManager;
    }

    /**
     * Opens (and keeps) a store of its own under the given name; mode 2 shares it between
     * processes.
     */
    public SharedPreferences createCustomStoreClient(String name, int mode) {
        synchronized (mCustomStoreClients) {
            SharedPreferences store = mCustomStoreClients.get(name);
            if (store == null) {
                store = mAppContext.getSharedPreferences(name, mode == 2 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
                mCustomStoreClients.put(name, store);
            }
            return store;
        }
    }

    private SharedPreferences store(boolean multiProcess) {
        return mAppContext.getSharedPreferences(multiProcess ? STORE_MULTI_PROCESS : STORE_SINGLE_PROCESS,
                multiProcess ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
    }

    public String decode(boolean multiProcess, String key, String defaultValue) {
        Object value = store(multiProcess).getAll().get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public boolean decode(boolean multiProcess, String key, boolean defaultValue) {
        Object value = store(multiProcess).getAll().get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public int decode(boolean multiProcess, String key, int defaultValue) {
        Object value = store(multiProcess).getAll().get(key);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public long decode(boolean multiProcess, String key, long defaultValue) {
        Object value = store(multiProcess).getAll().get(key);
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    public void encode(boolean multiProcess, String key, String value) {
        store(multiProcess).edit().putString(key, value).commit();
    }

    public void encode(boolean multiProcess, String key, boolean value) {
        store(multiProcess).edit().putBoolean(key, value).commit();
    }

    public void encode(boolean multiProcess, String key, int value) {
        encode(multiProcess, key, (long) value);
    }

    public void encode(boolean multiProcess, String key, long value) {
        store(multiProcess).edit().putLong(key, value).commit();
    }
}
