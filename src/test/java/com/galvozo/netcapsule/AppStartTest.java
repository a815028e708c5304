/*
 * Checks the main screen after a plain launch and five seconds of host time: the drawer holds the
 * menu view with five entries and a background image, the action bar exists, the splash is hidden
 * and the connection status reads DISCONNECTED.
 */
package com.galvozo.netcapsule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvozo.netcapsule.ui.drawer.MenuView;

import org.junit.Test;

import java.time.Duration;

import nl.psdcompany.duonavigationdrawer.views.DuoDrawerLayout;

public class AppStartTest extends AppTestCase {

    @Test
    public void launcherOpensMainScreenWithDrawerToolbarAndStatus() throws Exception {
        MainActivity activity = (MainActivity) host.launch();
        // Five seconds covers the splash, which must be gone by the checks below.
        host.runFor(Duration.ofSeconds(5));

        DuoDrawerLayout drawer = activity.findViewById(R.id.drawer);
        assertTrue(drawer.getMenuView() instanceof MenuView);
        assertEquals(5, ((MenuView) drawer.getMenuView()).getAdapter().getCount());
        // The menu's background comes from its attribute at index 7 of R.styleable.MenuView.
        assertNotNull(((ImageView) drawer.getMenuView().findViewById(R.id.view_menu_background)).getDrawable());
        assertNotNull(activity.getSupportActionBar());
        assertEquals(View.GONE, activity.findViewById(R.id.splash_container).getVisibility());
        assertEquals("DISCONNECTED", ((TextView) activity.findViewById(R.id.connection_info)).getText().toString());
    }
}
