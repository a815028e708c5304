package com.galvozo.netcapsule;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonObject;
import com.galvozo.base.vstore.VstoreManager;
import com.galvozo.netcapsule.base.net.NetworkManager;
import com.galvozo.netcapsule.config.RemoteConfigManager;
import com.galvozo.netcapsule.coreservice.CoreServiceManager;
import com.galvozo.netcapsule.hi.HiManager;
import com.galvozo.netcapsule.ui.feature.RegionSelectorActivity;
import com.galvozo.netcapsule.ui.support.SupportUtils;
import com.galvozo.netcapsule.ui.support.LegalManager;
import com.galvozo.netcapsule.vad.VadSeqManager;
import com.galvozo.netcapsule.vad.quality.VadQualityManager;
import com.galvozo.netcapsule.vcfg.VcfgManager;
import com.galvozo.netcapsule.vlog.VlogManager;
import com.galvozo.tahiti.TahitiCoreServiceStateInfoManager;
import com.galvozo.tahiti.bean.VPNServerRegion;
import com.zalmevio.analytics.tracking.store.ResponseStore;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import stubs.Host;
import stubs.ShadowVpnServiceBuilder;
import stubs.StubServers;

/**
 * Runs the app as Robolectric creates it (MainApplication from the manifest) against the stub
 * servers, with the host's part played by stubs.Host. The app's singletons are dropped after each
 * test, as a new process would start without them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnServiceBuilder.class)
public abstract class AppTestCase {
    private static final Class<?>[] SINGLETONS = {HiManager.class, CoreServiceManager.class, VcfgManager.class,
            LegalManager.class, RemoteConfigManager.class, VadQualityManager.class, VadSeqManager.class, VlogManager.class,
            NetworkManager.class, TahitiCoreServiceStateInfoManager.class, VstoreManager.class, ResponseStore.class,
            FirebaseRemoteConfig.class};

    protected Host host;
    protected MainApplication app;

    @BeforeClass
    public static void startStubServers() throws Exception {
        StubServers.start();
    }

    @Before
    public void setUpHost() {
        host = new Host();
        app = (MainApplication) RuntimeEnvironment.getApplication();
        ShadowVpnServiceBuilder.reset();
        StubServers.api().setInstallCallbackStatus(200);
        StubServers.collector().clearEvents();
    }

    @After
    public void dropSingletons() throws Exception {
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(app);
        for (Class<?> cls : SINGLETONS) {
            drop(cls);
        }
    }

    /**
     * Drops the singleton of the class, as a new process would start without it.
     */
    protected static void drop(Class<?> cls) throws Exception {
        for (Field field : cls.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == cls) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    /**
     * Launches the app with its privacy policy accepted and waits for the main screen and the
     * server list.
     */
    protected MainActivity launchMainScreen() throws Exception {
        SupportUtils.acceptPrivacyPolicy(app);
        MainActivity activity = (MainActivity) host.launch();
        waitUntil(() -> activity.findViewById(R.id.splash_container).getVisibility() == View.GONE
                && HiManager.getInstance(app).getVPNServerRegionList().size() > 1);
        return activity;
    }

    /**
     * Taps the region in the region selector opened from the toolbar.
     */
    protected void selectRegion(MainActivity activity, String regionUUID) throws Exception {
        activity.findViewById(R.id.container_list_server).performClick();
        host.deliver();
        RegionSelectorActivity selector = host.activity(RegionSelectorActivity.class);
        ListView list = selector.findViewById(R.id.region_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (regionUUID.equals(((VPNServerRegion) list.getAdapter().getItem(i)).getRegionUUID())) {
                list.performItemClick(null, i, i);
            }
        }
    }

    /**
     * Connects to the region as a user would and waits for CONNECTED.
     */
    protected MainActivity connect(String regionUUID) throws Exception {
        MainActivity activity = launchMainScreen();
        selectRegion(activity, regionUUID);
        waitUntil(() -> TahitiCoreServiceStateInfoManager.getInstance(app).getCoreServiceConnected());
        return activity;
    }

    protected void waitUntil(BooleanSupplier condition) throws Exception {
        assertTrue("timed out", host.runUntil(condition, Duration.ofSeconds(30)));
    }

    /**
     * The events of that name that reached the stub collector.
     */
    protected static List<JsonObject> events(String name) {
        return StubServers.collector().getEvents().stream()
                .filter(event -> name.equals(event.get("event_name").getAsString()))
                .collect(Collectors.toList());
    }
}
