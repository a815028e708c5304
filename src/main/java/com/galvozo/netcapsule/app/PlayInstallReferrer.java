/*
 * Reports the Play install referrer details to an install callback endpoint, at most once per
 * install once a report succeeds. The constructor checks a stored flag and, if it is unset,
 * connects to the install referrer service. The setup callback passes the response code and client
 * to postBack and then ends the connection. postBack reads the details when the code is OK and
 * otherwise sends the code alone, each time on a new thread because doPostBack makes blocking
 * network calls. doPostBack sends up to three GET requests, and the flag is stored only after a
 * success.
 */
package com.galvozo.netcapsule.app;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.galvozo.base.vstore.VstoreManager;
import com.galvozo.netcapsule.base.utils.BuildConfigUtils;
import com.galvozo.netcapsule.base.utils.LogUtils;
import com.galvozo.netcapsule.server.ServerManager;
import com.galvozo.tahiti.TahitiCoreServiceUserUtils;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class PlayInstallReferrer {
    private static final String TAG = "PlayInstallReferrer";

    /**
     * The application context is kept so this object does not hold on to an activity.
     */
    private Context mAppContext;

    public PlayInstallReferrer(Context context) {
        mAppContext = context.getApplicationContext();

        checkHasPostBack();
    }

    private void checkHasPostBack() {
        // Defaults to false when nothing is stored, so a fresh install goes on to query the
        // referrer.
        boolean hasPostBack = VstoreManager.getInstance(mAppContext).decode(true,"key_install_play_install_referrer_has_post_back", false);
        if(hasPostBack) {
            LogUtils.i(TAG, "checkHasPostBack@true");
            return;
        }

        LogUtils.i(TAG, "checkHasPostBack@false");

        LogUtils.i(TAG, "checkInstallReferrer");
        final InstallReferrerClient installReferrerClient = InstallReferrerClient.newBuilder(mAppContext).build();
        try {
            installReferrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    LogUtils.i(TAG, "onInstallReferrerSetupFinished@responseCode: " + responseCode);

                    // postBack reads the details before endConnection below, while the client is
                    // still connected.
                    postBack(responseCode, installReferrerClient);

                    try {
                        installReferrerClient.endConnection();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    // A disconnect sends nothing and stores no flag, so the referrer is queried
                    // again the next time this class is constructed.
                    LogUtils.i(TAG, "onInstallReferrerSetupFinished@onInstallReferrerServiceDisconnected");

                    try {
                        installReferrerClient.endConnection();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG, "checkHasPostBack@exception");
            e.printStackTrace();

            // When startConnection throws, -2 is sent as the response code so the endpoint still
            // gets a report.
            postBack(-2, installReferrerClient);
        }
    }

    private void postBack(final int responseCode, InstallReferrerClient installReferrerClient) {
        if(responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
            try {
                // If this throws RemoteException, control falls through to the empty report below,
                // still carrying the OK code.
                final ReferrerDetails referrerDetails = installReferrerClient.getInstallReferrer();

                new Thread(() -> {
                    doPostBack(responseCode, referrerDetails.getInstallReferrer(), referrerDetails.getReferrerClickTimestampSeconds(), referrerDetails.getInstallBeginTimestampSeconds(), referrerDetails.getGooglePlayInstantParam());
                }).start();

                // Returning here keeps the empty report below from also being sent.
                return;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        new Thread(() -> {
            // Used for codes other than OK: a null referrer, zero timestamps and false.
            doPostBack(responseCode, null, 0L, 0L, false);
        }).start();
    }

    private void doPostBack(int responseCode, String referrerUrl, long referrerClickTime, long appInstallTime, boolean instantExperienceLaunched) {
        String pkg = BuildConfigUtils.getPackageName(mAppContext);
        String cnl = BuildConfigUtils.getCnl(mAppContext);
        String did = TahitiCoreServiceUserUtils.getUid(mAppContext);

        LogUtils.i(TAG, "doPostBack@pkg: " + pkg);
        LogUtils.i(TAG, "doPostBack@cnl: " + cnl);
        LogUtils.i(TAG, "doPostBack@did: " + did);

        LogUtils.i(TAG, "doPostBack@referrerUrl: " + referrerUrl);
        LogUtils.i(TAG, "doPostBack@referrerClickTime: " + referrerClickTime);
        LogUtils.i(TAG, "doPostBack@appInstallTime: " + appInstallTime);
        LogUtils.i(TAG, "doPostBack@instantExperienceLaunched: " + instantExperienceLaunched);

        HttpUrl url = Objects.requireNonNull(HttpUrl.parse("https://install.example/install_callback"));
        // Values are treated as already encoded. A null value such as referrerUrl on failure adds
        // the name alone, and a null cnl is sent as the text "null" because of the string
        // concatenation.
        url = url.newBuilder()
                .addEncodedQueryParameter("type", "play_install_referrer")
                .addEncodedQueryParameter("pkg", pkg)
                .addEncodedQueryParameter("cnl", ""+cnl)
                .addEncodedQueryParameter("did", did)
                .addEncodedQueryParameter("responseCode", String.valueOf(responseCode))
                .addEncodedQueryParameter("referrerUrl", referrerUrl)
                .addEncodedQueryParameter("referrerClickTime", String.valueOf(referrerClickTime))
                .addEncodedQueryParameter("appInstallTime", String.valueOf(appInstallTime))
                .addEncodedQueryParameter("instantExperienceLaunched", String.valueOf(instantExperienceLaunched))
                .build();

        // At most three attempts, each followed by a 3 second pause on failure. For example, two
        // failures and then a success take about 6 seconds of sleep.
        for (int i = 0; i < 3; ++i) {
            // Each attempt builds a new request and call, because an OkHttp Call can be executed
            // only once.
            Request request = new Request.Builder().url(url).get().build();

            Call call = ServerManager.getInstance(mAppContext).getOkHttpClient().newCall(request);
            try {
                Response response = call.execute();
                // A status outside 2xx counts as a failure and is retried like an IOException.
                if(response.isSuccessful()) {
                    LogUtils.i(TAG, "doPostBack@success");

                    // Stored only on success, so a later constructor call skips the query; three
                    // failed attempts leave the flag unset.
                    VstoreManager.getInstance(mAppContext).encode(true,"key_install_play_install_referrer_has_post_back", true);
                    return;
                } else {
                    LogUtils.i(TAG, "doPostBack@fail, code: "+response.code() );
                }
            } catch (IOException e) {
                LogUtils.i(TAG, "doPostBack@IOException: "+e.getMessage() );
                e.printStackTrace();
            }

            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
