/*
 * Application entry point that sets up shared SDKs in every process, adds setup that runs only in
 * the main process, and reports foreground and background changes through a process lifecycle
 * observer. onCreate stores the application context for getContext, marks the start as cold,
 * counts the open, runs initApp and then initializes reporting. initApp registers the observer,
 * runs allProcessesOnCreate, and then branches on the process type. The overrides give the base
 * TahitiApplication fixed values, such as the channel, the debug flag and the notification used
 * while the VPN service runs in the foreground.
 */
package com.galvozo.netcapsule;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.Transformations;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.galvozo.netcapsule.app.GlobalUpdateHelper;
import com.galvozo.netcapsule.base.utils.BuildConfigUtils;
import com.galvozo.netcapsule.base.utils.LogUtils;
import com.galvozo.netcapsule.base.utils.MetaDataUtils;
import com.galvozo.netcapsule.base.utils.ProcessUtils;
import com.galvozo.netcapsule.behavior.BehaviorUtils;
import com.galvozo.netcapsule.config.RemoteConfigManager;
import com.galvozo.netcapsule.hi.HiManager;
import com.galvozo.netcapsule.notification.ConnectionInfoNotification;
import com.galvozo.netcapsule.report.AppReport;
import com.galvozo.netcapsule.vad.VadSeqManager;
import com.galvozo.netcapsule.vad.quality.VadQualityManager;
import com.galvozo.netcapsule.vcfg.VcfgManager;
import com.galvozo.netcapsule.vlog.VlogManager;
import com.galvozo.tahiti.TahitiApplication;
import com.galvozo.tahiti.coreservice.bg.ServiceNotification;
import com.galvozo.tahiti.coreservice.bg.VpnService;
import com.kochava.base.Tracker;
import com.zalmevio.analytics.ZalmeVio;
import com.zalmevio.analytics.ZalmeVioAnalytics;
import com.zalmevio.cloudconfig.ZalmeVioCloudConfig;
import com.zalmevio.cloudconfig.core.ConfigFetchListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MainApplication extends TahitiApplication implements LifecycleObserver {

    /**
     * Set in onCreate; getContext returns null before then.
     */
    private static Context mContext;
    public static Context getContext() {
        return mContext;
    }


    /**
     * Set true on every process start in onCreate; setCold lets other code clear it.
     */
    private boolean isCold = false;

    public boolean isCold() {
        return isCold;
    }

    public void setCold(boolean cold) {
        isCold = cold;
    }



    @Override
    public void onCreate() {
        super.onCreate();

        mContext = getApplicationContext();

        isCold = true;

        // Application.onCreate runs once per process, so the open count is logged in every
        // process.
        BehaviorUtils.logAppOpenCount(mContext);

        initApp();

        // Reporting is initialized last, after initApp has set up all the SDKs.
        AppReport.init(mContext);
    }

    @Override
    public String getAppName() {
        return getString(R.string.app_name);
    }

    private void serviceProcessOnCreate() {

    }

    @Override
    public Class<?> getActionActivityClass() {
        return MainActivity.class;
    }

    @Override
    public String getCnl() {
        return "gp";
    }

    @Override
    public boolean getDebug() {
        return false;
    }

    @Override
    public int getPublishSeconds() {
        // Parsed from a fixed string whose value fits in an int, so valueOf does not throw.
        return Integer.valueOf("1640076446");
    }

    @Override
    public ServiceNotification onCoreServiceNeedStartForeground(VpnService service) {
        return new ConnectionInfoNotification(service);
    }

    private void initApp() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        allProcessesOnCreate();

        // A process that is neither the main nor the service process gets only the shared setup.
        if(ProcessUtils.isInMainProcess(this)) {
            mainProcessOnCreate();
        } else if(ProcessUtils.isInServiceProcess(this)){
            serviceProcessOnCreate();
        }
    }

    private void allProcessesOnCreate() {
        Fresco.initialize(this);
        initAd();

        initZalmeVio();

        if(!ProcessUtils.isInMainProcess(this)) {
            // Firebase is initialized explicitly only outside the main process.
            FirebaseApp.initializeApp(this);
        }

        LogUtils.init(this, false);
        VlogManager.getInstance(this);

        String kochavaAppGuid = MetaDataUtils.getMetaDataString(MainApplication.this, "kochava.app.guid");
        // requireNonNull makes a missing manifest meta-data entry fail startup with a
        // NullPointerException instead of configuring the tracker without a GUID.
        Tracker.configure(new Tracker.Configuration(MainApplication.this).setAppGuid(Objects.requireNonNull(kochavaAppGuid)));
        // Runs after configure, so the device id is read from the configured tracker.
        ZalmeVioAnalytics.setKochavaId(Tracker.getDeviceId());

        initNotification();

        RemoteConfigManager.getInstance().init(this);
    }

    private void mainProcessOnCreate() {
        VcfgManager.getInstance(this).init();

        new GlobalUpdateHelper(this);
        // The update starts with a null callback, so its result is not handled here.
        HiManager.getInstance(this).update(null, 1, "cold_start");
    }

    private void initNotification() {
        // Notification channels exist only from API 26, so older versions skip this.
        if(Build.VERSION.SDK_INT < 26) {
            return;
        }

        NotificationManager mgr = getSystemService(NotificationManager.class);
        if(mgr == null) {
            return;
        }

        List<NotificationChannel> list = new ArrayList<>();
        // Low importance lets the channel's notifications appear without sound.
        list.add(new NotificationChannel("vpn-core-service", "VPN Core Service", NotificationManager.IMPORTANCE_LOW));
        mgr.createNotificationChannels(list);
    }

    private void initAd() {
        MobileAds.initialize(this);
        //VideoAd's sound config
        MobileAds.setAppVolume(0.1f);
    }

    public LiveData<Boolean> getFetchFromZalmeVioAsLiveData() {
        // Each call wraps the field in a new distinctUntilChanged LiveData, so observers see false
        // and then true once, without repeated true values.
        return Transformations.distinctUntilChanged(fetchFromZalmeVioAsLiveData);
    }

    /**
     * Starts false and is set true only by the fetch success callback; an error leaves it false.
     */
    private final MutableLiveData<Boolean> fetchFromZalmeVioAsLiveData = new MutableLiveData<>(false);

    private void initZalmeVio() {
        // Init comes before fetch. The channel comes from build config and the debug flag from
        // getDebug, which returns false.
        ZalmeVio.initSDK(this, "YOUR_ZALMEVIO_APP_ID", BuildConfigUtils.getCnl(MainApplication.this), getDebug());
        ZalmeVioCloudConfig.fetch(new ConfigFetchListener() {
            @Override
            public void onSuccess() {
                fetchFromZalmeVioAsLiveData.setValue(true);
            }

            @Override
            public void onError(String s) {
            }
        });
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        VadQualityManager.getInstance(this).logReportAppBackgrounded();
        VadSeqManager.getInstance(this).logReportAppBackgrounded();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        VadQualityManager.getInstance(this).logReportAppForegrounded();
    }
}
