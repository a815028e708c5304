/*
 * Stand-in for DuoNavigationDrawer (nl.psdcompany:duo-navigation-drawer), which the registry here
 * does not serve: the toggle puts a navigation button on the toolbar that opens and closes the
 * drawer.
 */
package nl.psdcompany.duonavigationdrawer.widgets;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;

import nl.psdcompany.duonavigationdrawer.views.DuoDrawerLayout;

public class DuoDrawerToggle implements DuoDrawerLayout.DrawerListener {
    private final Activity mActivity;
    private final DuoDrawerLayout mDrawerLayout;
    private final Toolbar mToolbar;
    private final int mOpenDescription;
    private final int mCloseDescription;
    private final DrawerArrowDrawable mArrowDrawable;

    public DuoDrawerToggle(Activity activity, DuoDrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        mActivity = activity;
        mDrawerLayout = drawerLayout;
        mToolbar = toolbar;
        mOpenDescription = openDrawerContentDescRes;
        mCloseDescription = closeDrawerContentDescRes;
        mArrowDrawable = new DrawerArrowDrawable(toolbar.getContext());
    }

    /**
     * Shows the button in the drawer's current state; a tap toggles the drawer.
     */
    public void syncState() {
        mToolbar.setNavigationIcon(mArrowDrawable);
        mToolbar.setNavigationOnClickListener(v -> {
            if (mDrawerLayout.isDrawerOpen()) {
                mDrawerLayout.closeDrawer();
            } else {
                mDrawerLayout.openDrawer();
            }
        });
        update(mDrawerLayout.isDrawerOpen());
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        update(true);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        update(false);
    }

    private void update(boolean open) {
        mArrowDrawable.setProgress(open ? 1f : 0f);
        mToolbar.setNavigationContentDescription(mActivity.getString(open ? mCloseDescription : mOpenDescription));
    }
}
