/*
 * Tests the install referrer report. Once the post-back flag in VstoreManager's true store is set,
 * new PlayInstallReferrer instances send nothing more. A callback the stub API answers with 500 is
 * sent three times in all and leaves the flag false. Each test first waits for the report that the
 * app's own start has begun, so its counts begin after that report.
 */
package com.galvozo.netcapsule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvozo.base.vstore.VstoreManager;
import com.galvozo.netcapsule.app.PlayInstallReferrer;
import com.galvozo.tahiti.TahitiCoreServiceUserUtils;

import org.junit.Test;

import java.time.Duration;
import java.util.List;

import stubs.StubServers;

public class InstallReferrerTest extends AppTestCase {
    private static final String KEY_HAS_POST_BACK = "key_install_play_install_referrer_has_post_back";

    private boolean hasPostBack() {
        return VstoreManager.getInstance(app).decode(true, KEY_HAS_POST_BACK, false);
    }

    @Test
    public void firstStartReportsOnceAndLaterStartsDoNot() throws Exception {
        // MainApplication's start has already begun the report.
        waitUntil(this::hasPostBack);
        List<String> callbacks = StubServers.api().getInstallCallbacks();
        // The last callback is the one from this start; its query must carry package, channel,
        // device id and response code.
        String query = callbacks.get(callbacks.size() - 1);
        assertTrue(query, query.contains("pkg=com.galvozo.netcapsule"));
        assertTrue(query, query.contains("cnl=gp"));
        assertTrue(query, query.contains("did=" + TahitiCoreServiceUserUtils.getUid(app)));
        // Robolectric's install referrer service answers FEATURE_NOT_SUPPORTED (2).
        assertTrue(query, query.contains("responseCode=2"));

        new PlayInstallReferrer(app);
        host.runFor(Duration.ofSeconds(2));
        // A real sleep on top of host time gives a request on another thread the chance to reach
        // the stub before the count is compared.
        Thread.sleep(500);
        assertEquals(callbacks.size(), StubServers.api().getInstallCallbacks().size());
    }

    @Test
    public void failingCallbackIsTriedThreeTimesAndLeavesTheFlagUnset() throws Exception {
        waitUntil(this::hasPostBack);
        // Clearing the flag makes the next instance report again.
        VstoreManager.getInstance(app).encode(true, KEY_HAS_POST_BACK, false);
        StubServers.api().setInstallCallbackStatus(500);
        int before = StubServers.api().getInstallCallbacks().size();

        new PlayInstallReferrer(app);
        long deadline = System.currentTimeMillis() + 15000;
        // Steps host time until three new callbacks arrive or 15 real seconds pass.
        while (StubServers.api().getInstallCallbacks().size() < before + 3 && System.currentTimeMillis() < deadline) {
            host.runFor(Duration.ofMillis(200));
        }
        // A further 3.5 s shows that no fourth try follows.
        Thread.sleep(3500);
        assertEquals(before + 3, StubServers.api().getInstallCallbacks().size());
        assertFalse(hasPostBack());
    }
}
