/*
 * Checks the ZalmeVio analytics and cloud-config paths from end to end. Tracked events and ad
 * reports must arrive with their properties, a fetch must set the app's fetch flag and store a
 * config, and an unknown app id must bring back the collector's error. events(name) gives the
 * received events of one name as JSON objects, and each check waits for arrival before it reads
 * them.
 */
package com.galvozo.netcapsule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.galvozo.netcapsule.report.AdReportUtils;
import com.zalmevio.analytics.ZalmeVio;
import com.zalmevio.analytics.ZalmeVioAnalytics;
import com.zalmevio.cloudconfig.ConfigRegistry;
import com.zalmevio.cloudconfig.ZalmeVioCloudConfig;
import com.zalmevio.cloudconfig.core.ConfigFetchListener;

import org.junit.Test;

import java.util.Collections;

public class ZalmeVioTest extends AppTestCase {

    @Test
    public void trackedEventArrivesWithItsAndTheCommonPropertiesAndAnInvalidOneNeverLeaves() throws Exception {
        // The invalid name is tracked before the valid one, so by the time level_up has arrived,
        // the invalid event has had its chance to arrive too.
        ZalmeVioAnalytics.track("2_invalid", Collections.singletonMap("level", 3));
        ZalmeVioAnalytics.track("level_up", Collections.singletonMap("level", 3));
        waitUntil(() -> !events("level_up").isEmpty());

        JsonObject properties = events("level_up").get(0).getAsJsonObject("properties");
        assertEquals(3, properties.get("level").getAsInt());
        // The event's own property is joined by common ones: the app id, the package name and a
        // 32-character ZalmeVio id.
        assertEquals("YOUR_ZALMEVIO_APP_ID", properties.get("#app_id").getAsString());
        assertEquals(app.getPackageName(), properties.get("#pkg").getAsString());
        assertEquals(32, properties.get("#zalmevio_id").getAsString().length());
        assertTrue(events("2_invalid").isEmpty());
    }

    @Test
    public void adReportArrivesWithItsAdFields() throws Exception {
        // The location, ad type, unit id and sequence passed here come back as location, ad_type,
        // ad_id and seq.
        AdReportUtils.reportClick(app, "n2", 2, 1, "unit-7", "seq-7");
        waitUntil(() -> !events("ad_click").isEmpty());
        JsonObject properties = events("ad_click").get(0).getAsJsonObject("properties");
        assertEquals("unit-7", properties.get("ad_id").getAsString());
        assertEquals(2, properties.get("ad_type").getAsInt());
        assertEquals(14, properties.get("ad_platform").getAsInt());
        assertEquals("n2", properties.get("location").getAsString());
        assertEquals("seq-7", properties.get("seq").getAsString());
        assertEquals("", properties.get("ip_address").getAsString());
    }

    @Test
    public void cloudConfigFetchStoresTheConfigAndSetsTheFlag() throws Exception {
        boolean[] fetched = {false};
        // observeForever needs no lifecycle owner, and the observer copies each value so that the
        // wait sees the flag turn true.
        app.getFetchFromZalmeVioAsLiveData().observeForever(value -> fetched[0] = value);
        waitUntil(() -> fetched[0]);
        String config = ConfigRegistry.INSTANCE.get(String.class).load();
        // The config itself is the assertion message, so a failure shows what was stored.
        assertTrue(config, config.contains("\"config_version\":3"));
    }

    @Test
    public void unknownAppIdGivesTheCollectorsMessage() throws Exception {
        // The SDK is initialised again with an app id the collector does not know, before the
        // fetch.
        ZalmeVio.initSDK(app, "unknown_app", "gp", false);
        String[] error = {null};
        // A success is recorded as the word success, which also ends the wait but makes the check
        // fail.
        ZalmeVioCloudConfig.fetch(new ConfigFetchListener() {
            @Override
            public void onSuccess() {
                error[0] = "success";
            }

            @Override
            public void onError(String s) {
                error[0] = s;
            }
        });
        waitUntil(() -> error[0] != null);
        // The error message is the assertion message, so a failure shows what the collector
        // answered.
        assertTrue(error[0], error[0].contains("unknown app id: unknown_app"));
    }
}
