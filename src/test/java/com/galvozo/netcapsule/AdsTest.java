/*
 * Robolectric tests of the ad flow against the stub collector. Each test drives the app through
 * the AppTestCase helpers, then reads the events the collector received, grouped by their location
 * property, to check which ad events each placement reported. They cover interstitials after
 * connecting and on returning to the app, the app's own fallback interstitial, rewarded, native
 * and banner ads while connected, and retries of a failing unit in a sequential chain.
 */
package com.galvozo.netcapsule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galvozo.netcapsule.coreservice.CoreServiceManager;
import com.galvozo.netcapsule.ui.ad.OwnInterstitialAdActivity;
import com.galvozo.netcapsule.vad.beans.AdCfg;
import com.galvozo.netcapsule.vad.helper.VadPresenterWrapper;
import com.galvozo.netcapsule.vad.presenter.VadInterstitialAdExtPresenter;
import com.galvozo.netcapsule.vad.view.VadNativeAdView;
import com.galvozo.tahiti.TahitiCoreServiceStateInfoManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class AdsTest extends AppTestCase {

    /**
     * Event names, in arrival order, of the located events whose location matches; e.g. c1 after a
     * shown interstitial lists ad_to_show, ad_show and onward.
     */
    private static List<String> reportsAt(String location) {
        return locatedEvents().stream()
                .filter(e -> location.equals(e.getAsJsonObject("properties").get("location").getAsString()))
                .map(e -> e.get("event_name").getAsString())
                .collect(Collectors.toList());
    }

    private static List<JsonObject> locatedEvents() {
        // Events without a location property are dropped here, so reportsAt can read it with no
        // null check.
        return stubs.StubServers.collector().getEvents().stream()
                .filter(e -> e.getAsJsonObject("properties").has("location"))
                .collect(Collectors.toList());
    }

    @Test
    public void interstitialsFollowTheConnectionAndTheReturnAndLeavingDuringOneIsReported() throws Exception {
        MainActivity activity = connect("region_uuid_de");
        // Waiting for c1's ad_close first means the whole sequence has arrived before it is
        // checked.
        waitUntil(() -> reportsAt("c1").contains("ad_close"));
        assertTrue(reportsAt("c1").containsAll(Arrays.asList("ad_to_show", "ad_show", "ad_impression", "ad_paid", "ad_close")));

        VadPresenterWrapper wrapper = activity.getVadPresenterWrapper();
        // c3 must be loaded before leaving and coming back, so the return has an ad to show behind
        // the progress dialog.
        waitUntil(() -> wrapper.isLoaded("c3", 1));
        host.leaveAndComeBack(activity);
        // Idling the main looper runs the posted work, so the dialog is already up when it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        waitUntil(() -> reportsAt("c3").contains("ad_close"));
        // The progress dialog must be gone once the c3 ad has closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        waitUntil(() -> wrapper.isLoaded("c4", 1));
        wrapper.showInterstitialAd("c4");
        // Backgrounding the app while the c4 ad is shown must produce both ad_left_app and
        // ad_conversion.
        app.onAppBackgrounded();
        waitUntil(() -> reportsAt("c4").contains("ad_left_app") && reportsAt("c4").contains("ad_conversion"));
    }

    @Test
    public void ownInterstitialOpensWhenNothingIsLoadedAndItsCloseLetsTheNextShow() throws Exception {
        MainActivity activity = launchMainScreen();
        VadPresenterWrapper wrapper = activity.getVadPresenterWrapper();
        // Nothing is loaded for c2 yet, so the app's own interstitial activity opens instead.
        wrapper.showInterstitialAd("c2");
        // deliver runs before host.activity, as in selectRegion, so the started screen can be
        // looked up.
        host.deliver();
        OwnInterstitialAdActivity own = host.activity(OwnInterstitialAdActivity.class);
        assertEquals("NetCapsule Premium", ((TextView) own.findViewById(R.id.own_ad_headline)).getText().toString());
        assertTrue(wrapper.isAdShowing());

        host.runFor(Duration.ofSeconds(4));
        own.findViewById(R.id.own_ad_close).performClick();
        waitUntil(() -> reportsAt("c2").containsAll(Arrays.asList("ad_to_show", "ad_show", "ad_close")));
        assertFalse(wrapper.isAdShowing());

        wrapper.showInterstitialAd("c2");
        // After the close, the next c2 request starts the own interstitial again rather than being
        // held as already showing.
        assertEquals(OwnInterstitialAdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rewardedNativeAndBannerWhileConnected() throws Exception {
        MainActivity activity = connect("region_uuid_us");
        VadPresenterWrapper wrapper = activity.getVadPresenterWrapper();

        waitUntil(() -> wrapper.isLoaded("r1", 3));
        LiveData<Boolean> rewarded = wrapper.showRewardedAd("r1");
        // The LiveData holds no value until the rewarded ad ends; it must then be true and the
        // collector must see ad_rewarded.
        waitUntil(() -> rewarded.getValue() != null);
        assertTrue(rewarded.getValue());
        waitUntil(() -> reportsAt("r1").contains("ad_rewarded"));

        VadNativeAdView nativeAdView = wrapper.getVadNativeAdView("n1");
        // The native view gets a single child, the populated NativeAdView, once its ad arrives.
        waitUntil(() -> nativeAdView.getChildCount() == 1);
        NativeAdView populated = (NativeAdView) nativeAdView.getChildAt(0);
        assertNotNull(((TextView) populated.getHeadlineView()).getText());

        ViewGroup banner = activity.findViewById(R.id.banner_ad_container);
        // The banner is ready when its container holds one AdView that itself has one child.
        waitUntil(() -> banner.getChildCount() == 1 && ((AdView) banner.getChildAt(0)).getChildCount() == 1);

        CoreServiceManager.getInstance(app).stopCoreService();
        // The wait is on getCoreServiceConnectedForReal, so the banner is checked only after the
        // disconnect has gone through.
        waitUntil(() -> !TahitiCoreServiceStateInfoManager.getInstance(app).getCoreServiceConnectedForReal());
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void unitThatFailsIsRetriedAndTheSequentialChainMovesOn() throws Exception {
        MainActivity activity = connect("region_uuid_us");
        // A sequential interstitial config of two units: the first one loads, and the second, id
        // xx, fails.
        AdCfg adCfg = new Gson().fromJson("{\"ad_type\":1,\"parallel\":false,\"unit_ad_cfg_list\":["
                + "{\"enable\":true,\"platform\":0,\"id\":\"ca-app-pub-3940256099942544/1033173712\"},"
                + "{\"enable\":true,\"platform\":0,\"id\":\"xx\"}]}", AdCfg.class);
        VadInterstitialAdExtPresenter presenter = new VadInterstitialAdExtPresenter(activity, adCfg, 3);
        presenter.loadAd();
        // Loaded means the first unit succeeded, yet the chain still moves on to xx.
        waitUntil(presenter::isLoaded);

        // The first request and three retries, then no more.
        waitUntil(() -> requestsOf("xx") >= 4);
        // Eight more seconds with no new request shows that the retries stop at four.
        host.runFor(Duration.ofSeconds(8));
        assertEquals(4, requestsOf("xx"));
    }

    /**
     * Counts the c_ad_start_load events whose v_uuid is the unit id; each one is a load request.
     */
    private static long requestsOf(String adId) {
        return events("c_ad_start_load").stream()
                .filter(e -> adId.equals(e.getAsJsonObject("properties").get("v_uuid").getAsString()))
                .count();
    }
}
