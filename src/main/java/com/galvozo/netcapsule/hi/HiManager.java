/*
 * Holds the server region list the app shows and an ad-library config, and refreshes both from a
 * remote endpoint. On construction it decrypts the last stored response from VstoreManager. If
 * that fails or carries a nonzero error, it decrypts a built-in payload instead, then publishes
 * the regions through LiveData. update() fetches a new encrypted body on a background thread and
 * decrypts it with the IV from the "Enciv" header. On success it posts regions and ad config on
 * the main thread and saves body and IV for the next start; failures report a code to the listener
 * and retry while reloadCount stays above zero. Every published region list passes through
 * refactorVPNServerRegionList, which prepends a default region holding all servers.
 */
package com.galvozo.netcapsule.hi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galvozo.base.vstore.VstoreManager;
import com.galvozo.netcapsule.R;
import com.galvozo.netcapsule.base.utils.BuildConfigUtils;
import com.galvozo.netcapsule.base.utils.DeviceUtils;
import com.galvozo.netcapsule.base.utils.LogUtils;
import com.galvozo.netcapsule.base.utils.ThreadUtils;
import com.galvozo.netcapsule.report.AppReport;
import com.galvozo.netcapsule.server.ServerManager;
import com.galvozo.netcapsule.server.StoreDataWrapper;
import com.galvozo.netcapsule.ui.support.LegalManager;
import com.galvozo.tahiti.TahitiCoreServiceUserUtils;
import com.galvozo.tahiti.bean.LibAdCfg;
import com.galvozo.tahiti.bean.VPNServer;
import com.galvozo.tahiti.bean.VPNServerRegion;
import com.galvozo.tahiti.security.SecurityManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Hi 管理者对象
 */
public class HiManager {
    private static final String TAG = "HiManager";

    /**
     * Created lazily by the synchronized getInstance and null until the first call.
     */
    private static HiManager sHiManager;

    /**
     * Application context, so the long-lived singleton does not keep an Activity alive.
     */
    private Context mAppContext;

    /**
     * After initData this always starts with the synthetic default region; it is replaced whole on
     * each successful update, on the main thread.
     */
    private List<VPNServerRegion> mVPNServerRegionList;
    private MutableLiveData<List<VPNServerRegion>> mVPNServerRegionListAsLiveData;
    /**
     * Has no value until the first successful update, because initData sets only the region
     * LiveData.
     */
    private MutableLiveData<LibAdCfg> mLibAdConfigAsLiveData;

    private HiManager(Context context) {
        mAppContext = context.getApplicationContext();

        mVPNServerRegionListAsLiveData = new MutableLiveData<>();
        mLibAdConfigAsLiveData = new MutableLiveData<>();

        initData();
    }

    /**
     * Runs synchronously inside the constructor, so the first getInstance call reads storage and
     * decrypts on the calling thread. The setValue at the end requires that thread to be the main
     * thread.
     */
    private void initData() {
        // 从底层存储中读取 Hi 原始数据并封装
        HiResponse hiResponse = null;
        String dataLoadFailMessage = null;

        VstoreManager vstoreManager = VstoreManager.getInstance(mAppContext);
        // The stored value is the wrapper JSON made by convertToStoreData, still encrypted inside;
        // it is null when nothing has been saved yet.
        String rawStoredData = vstoreManager.decode(true, "hi_response_as_store_data", (String) null);
        if (rawStoredData != null)
            try {
                // Only RuntimeException is caught. convertFromRawData and convertFromStoreData
                // signal bad data that way, and Gson reports malformed JSON with a
                // RuntimeException subclass.
                hiResponse = convertFromStoreData(rawStoredData);
            } catch (RuntimeException e) {
                LogUtils.logException(e);
            }

        // 若底层存储中读取Hi 原始数据出错，则取默认数据并封装
        if (hiResponse == null || hiResponse.getError() != 0)
            try {
                // Built-in encrypted payload and IV, decrypted the same way as a network body, so
                // a region list exists before any fetch succeeds.
                hiResponse = convertFromRawData("AFCkFSvJOPsvELCflkoxSS6JN6UGLRPOg0YvsXzl/meFyzLTJ2bacs5+E5rtCOdUdW5qdTEz3NLBZbWn/HFsnL95xSgIdSs+Tj7gQ16aHusqcRRDwU5ZbsxDMhvNhxg7NOAY4R6gGcZNHSIQdM0dnZeFkAnmuQMYAQQZ00R4OQcFyHtmfiIXbSUHy2tz2d31DmmR6h1ATDN/GEcPeVnHJSk5M7mRcmgdLpUd7OltSEIFZv0975N0eeUps3BgKTuGVeCccjhPR2x8IsXFWl1HvZoce8+NudHMLEHVuvABJMpvk2aCdM6amGja0iAMZBgktni0Qr0V+A014BhcLrh4FRhpD0JiuFhTq6rUbIFEffj//VrgT7UpGfuuddBDBgpNYWr0d6X6FPO+ipy9/yzecEEa/A9oJ/tADZuVRUaCX/WPzLNlTZEvVSw8e5DdGreahgFvcbGlHlr+eFoeI/NvXVskPfsap8ZCyXh2sHw+sQmBIeTsTStpopiGUgt4nXWqgZrblPGug626TwOCRlQ/0ywtSAjBftkKL//Faxr9AOZHTRgZPJI/t63wKVv6Z6CQu0Bgw9fHTFXzIHCl/vjHpYsj38n3pK/hgZx0HrRv4DUHv6ozfOEOyGve49OndJJDnx50V+G4PTWbmLqLyKp7gdoYSdxDvWiYfbvFxo2tX0DrzjNaY/ebycL/DaYQ0xuzXUaVSDOnYJiHtdxFy0Yn8u9gTDxNgHk+ISXwYc4KDqP9yBcicCuOvNU7EhXspNBe3B6j7s9vY7kItiyBrnx0jyxteUSwnhD/lcT7ycZquyd8xz06+CGHf8E1+pdkEUXG6Q3JD5nxv9K+w50EO61TYfkHOT2/U+6DguXNDRs2pJP5TnnVHEjdZWEbOqSnhoVcZRq/6k12oMiX+VESurbQywyWF7Wlif/d7pijnEpwpmezKy6GJ4+xeB6QsC9BYoTeVNdEbLOMWOBhyqhSTcKFX0Dt+wPPGJzRxFtjy8C90FNj4TZKPXKAWVP6QzVgt760uc0HGwiSn7CrvR4u3Kcq1SyCFu25ApHQ5KbdzQBN8K+zW6nm3ROGs2F/E0EvsIeJKO7K6oqknriHZxh9UKftpSiE/SHqf3eyJzjWIFVYIIUtk3rJcKT0trkJktHWxS8VERAuCoZZF+auI8mE1/6kGeravyjElQbbV4vSbPDbekEoN9p6dD2zeahjHjH7OcE0UYlk1pC8h3fRfbjKUeRmsJcS1WNWhFAorG+/58joENEPpSpCFKCqaow//ipfEaY/Lh7Rvc4OzEmtbg3hPnNBCfn/IfZhaZIy81B9A9RsiZysg+VJhbBjluGECCORuVUu+Z0BEbDRSG4m6yNotXZQshZHpbLQoU3l6zPi9Ww16vErAM215qu8Hs1vKAQRFJSI88ZlzeYIwLDwi9A/MbBOmccZSNFIGDupz2RxfUICasXxF6Qhu0/b79lXDulK7tKHIoeHdxuJ/ZB9TDFcxeMBPFs95a3ygjLTURwQkzvbbLuHBTvjzNGTqtt8wIUyVmDa79rtKkcVUBRMx6Vr/YzlqzIzc3CtR6qRExkj+aDOJqBwsEgax0egx4Snthvhq/aKnkTK706viZ5eEWbJsWpmoUXtS1ai0lfqKbSeS+itYyRISnYDOsKcEA1+rgvt0a7Ng6azu66qGl9EqThwqoGGwINA9BdOPxYI2PNv46fM3XRTUxJu4DfkKkN124XYxwZTQTW9/GsWTh1hT98bZFfCVoQc+UZVe0tnM7gLio+4eGotGvMu6aWGAllPfMlCMXMQHysRfgyZVMaUxXW5/Uk5uDTBs4yM4HgdGLsVI6wNmZ0LH2Ih6NKF40E0vdUliyIrHICJU/QeP+8vZMSuJVpe1Pxfn58DIW+v9KcX/3ZNLy4haHHMmWsixw2ZlPrECJ72L7i+/Y7pwdhRyp3cQZQvbDrA2wozWHy5/WTfbBIv8tc4EocB8ROiO1o/SL8fyVIz",
                        "KnB7Vm0wiFWSBWAR");
            } catch (Exception e) {
                LogUtils.logException(e);
            }

        // hiResponse 最后兜底判断
        if (hiResponse == null || hiResponse.getError() != 0) {
            // The message tells a null result apart from a server error, e.g. "error = [3, msg]"
            // for error 3.
            if (hiResponse == null)
                dataLoadFailMessage = "== null";
            else
                dataLoadFailMessage = "error = [" + hiResponse.getError() + ", " + hiResponse.getMessage() + "]";

            // This only logs. Initialisation continues after it, with no regions.
            LogUtils.logException(new RuntimeException(TAG + "::initData -> hiResponse " + dataLoadFailMessage + " after correction"));
        }

        // A null response or null region list yields a fresh empty list, so the result is only the
        // default region with no servers. Otherwise the response's own list is modified in place.
        mVPNServerRegionList = refactorVPNServerRegionList(hiResponse == null || hiResponse.getVPNServerRegionListWithNormal() == null
                ? new ArrayList<>() : hiResponse.getVPNServerRegionListWithNormal());
        mVPNServerRegionListAsLiveData.setValue(mVPNServerRegionList);
    }

    /**
     * Synchronized so concurrent first calls build only one instance; the context passed on later
     * calls is ignored.
     */
    public static synchronized HiManager getInstance(Context context) {
        if (sHiManager == null)
            sHiManager = new HiManager(context);

        return sHiManager;
    }

    /**
     * 取 Hi 中的 VPNServerRegion 列表（第一个元素是强制加入进来的 region_uuid_default）
     */
    public List<VPNServerRegion> getVPNServerRegionList() {
        return mVPNServerRegionList;
    }

    public LiveData<List<VPNServerRegion>> getVPNServerRegionListAsLiveData() {
        return mVPNServerRegionListAsLiveData;
    }

    public LiveData<LibAdCfg> getLibAdCfgAsLiveData() {
        return mLibAdConfigAsLiveData;
    }

    /**
     * 更新 Hi
     *
     * @param reloadCount              重刷次数
     */
    public void update(HiResponseUpdateListener hiResponseUpdateListener, int reloadCount, String scene) {
        // Reported on every attempt, retries included, since retryUpdate calls update again; the
        // matching finish event comes from notifyHiResponseUpdateListener.
        AppReport.reportServerRefreshStart(scene);

        HttpUrl httpUrl = HttpUrl.parse("https://api.vendor.example/reload/2");
        // parse returns null for a URL string it cannot read, so this fails fast instead of later
        // inside the builder.
        Objects.requireNonNull(httpUrl);
        // The query carries app version, package, device id, carrier codes and OS locale; the
        // "_random" value makes each request URL differ.
        httpUrl = httpUrl.newBuilder().addEncodedQueryParameter("cv", BuildConfigUtils.getVersionName(mAppContext))
                .addEncodedQueryParameter("cnl", "gp")
                .addEncodedQueryParameter("pkg", BuildConfigUtils.getPackageName(mAppContext))
                .addEncodedQueryParameter("did", TahitiCoreServiceUserUtils.getUid(mAppContext))
                .addEncodedQueryParameter("mcc", DeviceUtils.getMcc(mAppContext))
                .addEncodedQueryParameter("mnc", DeviceUtils.getMnc(mAppContext))
                .addEncodedQueryParameter("lang", DeviceUtils.getOSLang(mAppContext))
                .addEncodedQueryParameter("rgn", DeviceUtils.getOSCountry(mAppContext))
                .addEncodedQueryParameter("_random", "" + (new Random().nextInt()))
                .build();


        OkHttpClient okHttpClient = ServerManager.getInstance(mAppContext).getOkHttpClient();
        // The call is built on the calling thread and executed synchronously on the new Thread
        // below, which keeps the network wait off the caller.
        Call httpRequest = okHttpClient.newCall(new Request.Builder().url(httpUrl).get().build());

        new Thread(() -> {
            try {
                Response httpResponse = httpRequest.execute();

                // 网络请求成功
                if (httpResponse.isSuccessful() && httpResponse.body() != null) {
                    // 将原始数据及其 IV 存入到底层存储中
                    String rawData = Base64.encodeToString(httpResponse.body().bytes(), Base64.NO_WRAP);
                    // The IV comes from a response header; decryption cannot run without it.
                    String rawDataIv = httpResponse.header("Enciv");

                    // Negative values are local failure codes, kept apart from HTTP statuses and
                    // server error values: -12 for missing data or IV, -14 for a body that fails
                    // to decrypt or parse, -11 for an I/O failure.
                    if (rawData == null || rawDataIv == null) {
                        notifyHiResponseUpdateListener(hiResponseUpdateListener, -12, scene);
                        retryUpdate(hiResponseUpdateListener, reloadCount, scene);
                        return;
                    }

                    HiResponse hiResponse = null;
                    try {
                        hiResponse = convertFromRawData(rawData, rawDataIv);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }

                    if (hiResponse == null) {
                        notifyHiResponseUpdateListener(hiResponseUpdateListener, -14, scene);
                        retryUpdate(hiResponseUpdateListener, reloadCount, scene);
                        return;
                    }

                    // 无错误码
                    if (hiResponse.getError() == 0) {
                        final HiResponse finalHiResponse = hiResponse;
                        // The store string is built on the background thread but persisted only
                        // after regions and ad config are published.
                        String storeData = convertToStoreData(rawData, rawDataIv);

                        // State changes and LiveData setValue run on the main thread, the same
                        // thread initData writes mVPNServerRegionList from.
                        ThreadUtils.runOnMainThread(() -> {
                            mVPNServerRegionList = refactorVPNServerRegionList(finalHiResponse.getVPNServerRegionListWithNormal());
                            mVPNServerRegionListAsLiveData.setValue(mVPNServerRegionList);

                            // 请求广告列表参数更新
                            mLibAdConfigAsLiveData.setValue(finalHiResponse.getLibAdCfg());

                            // Saved only for a zero-error response, so the next start reads the
                            // last good body, and failed fetches leave the previous one in place.
                            VstoreManager.getInstance(mAppContext).encode(true,
                                    "hi_response_as_store_data", storeData);

                            // The success callback comes last, so listeners already see the new
                            // list and ad config.
                            notifyHiResponseUpdateListener(hiResponseUpdateListener, 0, scene);
                        });
                    } else // 服务器返回的错误码不等于0
                    {
                        // The server's error value becomes the result code; e.g. error 5 is
                        // reported with status "0" and code "5".
                        notifyHiResponseUpdateListener(hiResponseUpdateListener, hiResponse.getError(), scene);
                        retryUpdate(hiResponseUpdateListener, reloadCount, scene);
                    }

                    return;
                }
                // 网络请求异常
                else {
                    // Reached for a non-2xx status or a missing body.
                    int httpCode = httpResponse.code();
                    boolean legalReload = "geo-restricted".equalsIgnoreCase(httpResponse.header("X-API-Service-Unavailable"));
                    // A 404 with this header value counts as a geo-restriction: LegalManager is
                    // told, and neither the listener is notified nor a retry scheduled.
                    if (httpCode == 404 && legalReload) {
                        ThreadUtils.runOnMainThread(() -> LegalManager.getInstance(mAppContext).logNotInLegalRegion());
                        return;
                    }

                    notifyHiResponseUpdateListener(hiResponseUpdateListener, httpResponse.code(), scene);
                    retryUpdate(hiResponseUpdateListener, reloadCount, scene);
                }
            } catch (IOException e) {
                e.printStackTrace();

                // On I/O failure, such as a timeout or no connection, notify and retry are both
                // dispatched from the main thread.
                ThreadUtils.runOnMainThread(() -> {
                    notifyHiResponseUpdateListener(hiResponseUpdateListener, -11, scene);
                    retryUpdate(hiResponseUpdateListener, reloadCount, scene);
                });
            }
        }).start();
    }

    /**
     * Each retry calls update with one less count. reloadCount 2 gives at most three requests: the
     * first plus two retries, each started 2 seconds after a failure.
     */
    private void retryUpdate(HiResponseUpdateListener hiResponseUpdateListener, int reloadCount, String scene) {
        // 不再继续
        if (reloadCount <= 0)
            return;

        // Scheduled on the main thread; update itself moves the network work onto its own thread.
        ThreadUtils.delayRunOnMainThread(() -> update(hiResponseUpdateListener, reloadCount - 1, scene), 2000L);
    }

    /**
     * 将原始数据封装成 Hi 对象
     *
     * @throws RuntimeException
     */
    private HiResponse convertFromRawData(String rawData, String rawDataIv) throws RuntimeException {
        SecurityManager securityManager = SecurityManager.getInstance(mAppContext);

        // The decrypted text is expected to be JSON; null or empty output is turned into a
        // RuntimeException so callers handle it like a parse failure.
        String responseAsJsonString = securityManager.decrypt(rawData, rawDataIv);

        if (TextUtils.isEmpty(responseAsJsonString))
            throw new RuntimeException(TAG + "::convertFromRawData -> responseAsJsonString == [" + responseAsJsonString + "]");

        Gson gson = new GsonBuilder().create();

        // fromJson can return null, for example for the input "null", hence the check below.
        HiResponse hiResponse = gson.fromJson(responseAsJsonString, HiResponse.class);

        if (hiResponse == null)
            throw new RuntimeException(TAG + "::convertFromRawData -> hiResponse == null");

        return hiResponse;
    }

    /**
     * 将存储在底层的 storeDataJsonString 封装成 Hi 对象
     *
     * @throws RuntimeException
     */
    private HiResponse convertFromStoreData(String storeDataJsonString) throws RuntimeException {
        Gson gson = new GsonBuilder().create();

        // Each of the three checks below throws, so initData's catch falls back to the built-in
        // payload instead of using half a record.
        StoreDataWrapper StoreDataWrapper = gson.fromJson(storeDataJsonString, StoreDataWrapper.class);

        if (StoreDataWrapper == null)
            throw new RuntimeException(TAG + "::convertFromStoreData -> storeDataWrapper == null");

        if (StoreDataWrapper.getRawData() == null)
            throw new RuntimeException(TAG + "::convertFromStoreData -> storeDataWrapper.getRawData() == null");

        if (StoreDataWrapper.getRawDataIv() == null)
            throw new RuntimeException(TAG + "::convertFromStoreData -> storeDataWrapper.getRawDataIv() == null");

        return convertFromRawData(StoreDataWrapper.getRawData(), StoreDataWrapper.getRawDataIv());
    }

    /**
     * 将原始代理信息及其解密IV以 json 对象方式封装
     */
    private String convertToStoreData(String rawData, String rawDataIV) {
        StoreDataWrapper StoreDataWrapper = new StoreDataWrapper(rawData, rawDataIV);

        // serializeNulls writes null fields explicitly; update only calls this after checking that
        // both values are non-null.
        Gson gson = new GsonBuilder().serializeNulls().create();

        return gson.toJson(StoreDataWrapper);
    }

    /**
     * Reports the finish event even when the listener is null. Code 0 is reported as "1"; any
     * other code is reported as "0" together with the code.
     */
    private void notifyHiResponseUpdateListener(HiResponseUpdateListener hiResponseUpdateListener,
                                                int serverResultCode, String scene) {
        LogUtils.i(TAG, "notifyHiResponseUpdateListener@serverResultCode: " + serverResultCode);
        if (serverResultCode == 0) {
            AppReport.reportServerRefreshFinish(scene, "1");
        } else {
            AppReport.reportServerRefreshFinish(scene, "0", String.valueOf(serverResultCode), null);
        }

        if (hiResponseUpdateListener == null)
            return;

        ThreadUtils.runOnMainThread(() -> hiResponseUpdateListener.onResponse(serverResultCode));
    }

    /**
     * 生成强制默认 Region 并添加到服务器 Region 列表第一个位置
     * <p>
     * 将 Hi 中服务器列表整理到默认 Region 中
     */
    private List<VPNServerRegion> refactorVPNServerRegionList(List<VPNServerRegion> rawVPNServerRegionList) {
        // Example: regions A with servers [a1, a2] and B with a null list give [default{a1, a2},
        // A, B], and a1, a2 now carry A's code, UUID, name and vip. The same server objects sit in
        // both default and A.
        VPNServerRegion defaultFakeRegion = new VPNServerRegion();
        defaultFakeRegion.setRegionUUID("region_uuid_default");
        defaultFakeRegion.setRegionCode("default");
        defaultFakeRegion.setRegionName(mAppContext.getResources().getString(R.string.vs_region_default_desc));

        List<VPNServer> defaultVPNServerList = new ArrayList<>();
        defaultFakeRegion.setVPNServerList(defaultVPNServerList);

        for (VPNServerRegion rawVPNServerRegion : rawVPNServerRegionList) {
            List<VPNServer> rawVPNServerList = rawVPNServerRegion.getVPNServerList();

            // Regions with no server list add nothing to default but stay in the returned list.
            if (rawVPNServerList == null)
                continue;

            for (VPNServer rawVPNServer : rawVPNServerList) {
                rawVPNServer.setRegionCode(rawVPNServerRegion.getRegionCode());
                rawVPNServer.setRegionUUID(rawVPNServerRegion.getRegionUUID());
                rawVPNServer.setRegionName(rawVPNServerRegion.getRegionName());
                rawVPNServer.setVip(rawVPNServerRegion.getVip());
            }

            defaultFakeRegion.getVPNServerList().addAll(rawVPNServerList);
        }

        // The input list must accept add, since it gets default at index 0 and is returned itself
        // rather than copied.
        rawVPNServerRegionList.add(0, defaultFakeRegion);

        return rawVPNServerRegionList;
    }

}
