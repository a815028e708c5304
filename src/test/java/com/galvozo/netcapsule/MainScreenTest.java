/*
 * Robolectric tests of the main screen. The splash ignores back and then hides, drawer options 0
 * to 4 start their screens or a mail intent, and starting the core service waits for the privacy
 * policy. A user outside a legal region sees only the legal notice, and the rating prompt shows on
 * the third of four launches alone. The tests advance host time with runFor and deliver, and read
 * started activities, services and dialogs through Robolectric's shadows.
 */
package com.galvozo.netcapsule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.galvozo.netcapsule.coreservice.CoreServiceManager;
import com.galvozo.netcapsule.hi.HiManager;
import com.galvozo.netcapsule.ui.feature.RegionSelectorActivity;
import com.galvozo.netcapsule.ui.settings.appsbypass.AppsBypassSettingsActivity;
import com.galvozo.netcapsule.ui.support.LegalManager;
import com.galvozo.netcapsule.ui.support.PrivacyPolicyActivity;
import com.galvozo.netcapsule.ui.support.TermsOfServiceActivity;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import nl.psdcompany.duonavigationdrawer.views.DuoDrawerLayout;

public class MainScreenTest extends AppTestCase {

    @Test
    public void splashSwallowsBackThenGoesAway() throws Exception {
        MainActivity activity = (MainActivity) host.launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_container).getVisibility());
        // Back during the splash must not finish the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        host.runFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, activity.findViewById(R.id.splash_container).getVisibility());
        assertFalse(app.isCold());
    }

    @Test
    public void eachDrawerOptionOpensItsScreenOrMail() throws Exception {
        MainActivity activity = launchMainScreen();
        DuoDrawerLayout drawer = activity.findViewById(R.id.drawer);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The navigation button is found as the toolbar child whose content description matches
        // the navigation one, since Toolbar offers no getter for that view.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getNavigationContentDescription().equals(toolbar.getChildAt(i).getContentDescription())) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(drawer.isDrawerOpen());
        ViewGroup options = activity.findViewById(R.id.view_menu_options_layout);
        Class<?>[] screens = {AppsBypassSettingsActivity.class, RegionSelectorActivity.class,
                PrivacyPolicyActivity.class, TermsOfServiceActivity.class};
        // Options 0 to 3 must each close the drawer and start the listed screen in that order;
        // option 4 sends mail.
        for (int i = 0; i < screens.length; i++) {
            options.getChildAt(i).performClick();
            assertFalse(drawer.isDrawerOpen());
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        options.getChildAt(4).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@netcapsule.example", mail.getDataString());
        // The mail body must carry the app version line.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App version: 1.0.0"));
    }

    @Test
    public void connectWaitsForThePrivacyPolicyToBeAccepted() throws Exception {
        waitUntil(() -> HiManager.getInstance(app).getVPNServerRegionList().size() > 1);
        // The policy is not yet accepted, so no service starts and the policy screen is queued
        // instead.
        CoreServiceManager.getInstance(app).startCoreService("region_uuid_us");
        assertNull(shadowOf(app).peekNextStartedService());
        host.deliver();
        PrivacyPolicyActivity policy = host.activity(PrivacyPolicyActivity.class);
        policy.findViewById(R.id.privacy_policy_agree).performClick();
        assertTrue(policy.isFinishing());

        // After agreeing, the same call starts the core VpnService.
        CoreServiceManager.getInstance(app).startCoreService("region_uuid_us");
        assertEquals("com.galvozo.tahiti.coreservice.bg.VpnService", shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void notInLegalRegionShowsOnlyTheLegalNotice() throws Exception {
        // Marking the user as outside a legal region before launch makes the launch show the legal
        // notice dialog and never the privacy policy.
        LegalManager.getInstance(app).logNotInLegalRegion();
        MainActivity activity = (MainActivity) host.launch();
        host.runFor(Duration.ofSeconds(4));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.legal_notice_text),
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(host.activity(PrivacyPolicyActivity.class));
    }

    @Test
    public void ratingPromptComesOnTheThirdOpeningAndNeverAgain() throws Exception {
        com.galvozo.netcapsule.ui.support.SupportUtils.acceptPrivacyPolicy(app);
        // Over four launches the dialog must show on the third alone; ShadowDialog.reset stops an
        // earlier launch's dialog from counting.
        for (int opening = 1; opening <= 4; opening++) {
            ShadowDialog.reset();
            MainActivity activity = (MainActivity) host.launch();
            host.runFor(Duration.ofSeconds(4));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("opening " + opening, opening == 3, dialog != null && dialog.isShowing());
            // Finishing each activity before the next launch makes each pass a separate opening.
            activity.finish();
            host.deliver();
        }
    }
}
