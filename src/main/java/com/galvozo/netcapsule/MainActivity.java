/*
 * Runs the main screen of a VPN client: a toolbar with the region flag, a slide-out menu, a
 * connected or disconnected status, a splash overlay, and interstitial ads. Views react to
 * LiveData from MainActivityViewModel, which is why onCreate creates the view model before any
 * init step observes it. Intent extras pick what happens on launch: show an ad, start the VPN
 * consent flow, or queue a restart-ad check. The consent flow runs VpnService.prepare and ends in
 * onActivityResult with request code 1. On RESULT_OK, CoreServiceManager starts the core service.
 */
package com.galvozo.netcapsule;

import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.galvozo.netcapsule.base.utils.ActivityUtils;
import com.galvozo.netcapsule.base.utils.LogUtils;
import com.galvozo.netcapsule.base.utils.ThreadUtils;
import com.galvozo.netcapsule.base.utils.ToastUtils;
import com.galvozo.netcapsule.behavior.BehaviorUtils;
import com.galvozo.netcapsule.coreservice.CoreServiceManager;
import com.galvozo.netcapsule.region.RegionUtils;
import com.galvozo.netcapsule.ui.common.CommonAppCompatActivity;
import com.galvozo.netcapsule.ui.drawer.MenuAdapter;
import com.galvozo.netcapsule.ui.drawer.MenuView;
import com.galvozo.netcapsule.ui.feature.FeatureUtils;
import com.galvozo.netcapsule.ui.settings.appsbypass.AppsBypassSettingsActivity;
import com.galvozo.netcapsule.ui.splash.SplashFragment;
import com.galvozo.netcapsule.ui.support.PrivacyPolicyActivity;
import com.galvozo.netcapsule.ui.support.SupportUtils;
import com.galvozo.netcapsule.ui.support.TermsOfServiceActivity;
import com.galvozo.netcapsule.vad.helper.VadPresenterWrapper;
import com.galvozo.tahiti.TahitiCoreServiceStateInfoManager;
import com.galvozo.tahiti.constants.CoreServiceErrorConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.psdcompany.duonavigationdrawer.views.DuoDrawerLayout;
import nl.psdcompany.duonavigationdrawer.widgets.DuoDrawerToggle;

/**
 * Implements MenuView.OnMenuClickListener so the drawer menu reports taps to onHeaderClicked and
 * onOptionClicked.
 */
public class MainActivity extends CommonAppCompatActivity implements MenuView.OnMenuClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Built in initDrawer and null until then; it looks up the drawer views from the
     * already-inflated layout.
     */
    private DrawerViewHolder mDrawerViewHolder;
    private View mContentContainer;
    private View mSplashContainer;
    private SplashFragment mSplashFragment;
    /**
     * Non-null only while a server refresh dialog is on screen;
     * cancelServersRefreshingProgressDialog resets it to null.
     */
    private ProgressDialog mServersRefreshingProgressDialog;
    private Toolbar mToolbar;
    private TextView mConnectionInfoTV;
    private View mConnectionInfoIndicatorV;
    private ImageView mToolbarRegionFlagIV;

    private MainActivityViewModel mMainActivityViewModel;
    private VadPresenterWrapper mVadPresenterWrapper;

    /**
     * Sets the flag back to false before checking, so one true value triggers at most one check,
     * even when LiveData later redelivers the stored value to a re-attached observer.
     */
    private Observer<Boolean> mShowRestartAdObserver = showRestartAd -> {
        if (null != showRestartAd && showRestartAd) {
            mMainActivityViewModel.setShowRestartAd(false);
            checkToShowRestartAd();
        }
    };

    /**
     * Non-null only while waiting for the device to be unlocked; clearUserPresentBroadcastReceiver
     * relies on the null check so it never unregisters twice.
     */
    private BroadcastReceiver mBroadcastReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        BehaviorUtils.logMainActivityOpeningCount(this);

        // Order matters: the ad wrapper must exist before handleIntent, the view model before
        // every observer, and handleIntent runs last so every observer is already attached.
        intVad();
        initView();
        initViewModel();
        performViewModel();
        initToolbar();
        initDrawer();
        initSplash();
        initServersRefresh();
        initConnectionInfo();
        initRestartAd();
        handleIntent(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes first so handleIntent reads the new intent through getIntent. Passing
        // false means a relaunch with no action does not queue a restart ad.
        setIntent(intent);
        super.onNewIntent(intent);
        handleIntent(false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only raises the flag each time the activity comes back from stopped; whether an ad
        // appears depends on the observer being attached and the core service being connected.
        needToCheckToShowRestartAd();
    }

    @Override
    public void onBackPressed() {
        // While the splash is showing, Back is ignored so the splash cannot be dismissed that way.
        if (mMainActivityViewModel.getShowSplash()) {
            // splashing
            // do nothing
        } else {
            super.onBackPressed();
        }
    }

    public void initToolbar() {
        ImageView skipIV = (ImageView) findViewById(R.id.ic_skip);
        mToolbarRegionFlagIV = (ImageView) findViewById(R.id.toolbar_region_flag);
        Glide.with(this).load(R.mipmap.ic_connection_division).into(skipIV);

        findViewById(R.id.container_list_server).setOnClickListener(v -> FeatureUtils.goToRegionSelector(this));

        // Each new region code reloads the toolbar flag through Glide.
        mMainActivityViewModel.getToolbarRegionCodeAsLiveData().observe(this, regionCode -> {
            Glide.with(this).load(RegionUtils.getRegionFlagImageResource(this, regionCode)).into(mToolbarRegionFlagIV);
        });
    }

    private void handleIntent(boolean needToCheckToShowRestartAd) {
        // Missing intent or extra gives -1, which falls to the last branch. Action 2 shows ad
        // "c1", 3 may show "c2", and 1 starts VPN consent.
        int action = -1;
        Intent intent = getIntent();
        if (null != intent) {
            action = intent.getIntExtra("key_extra_action", -1);
        }
        if (action == 2) {
            mVadPresenterWrapper.showInterstitialAd("c1");
        } else if (action == 3) {
            // show an interstitial ad
            LogUtils.i(TAG, "disconnected error code: " + intent.getIntExtra("key_extra_error_code", CoreServiceErrorConstants.CORE_SERVICE_ERROR_IDLE));
            LogUtils.i(TAG, "disconnected msg: " + intent.getStringExtra("key_extra_msg"));
            int errorCode = intent.getIntExtra("key_extra_error_code", CoreServiceErrorConstants.CORE_SERVICE_ERROR_IDLE);
            // Shows "c2" only for the idle code or any code at or above CONNECT_USED_UP; codes
            // between those two get no ad.
            if (errorCode == CoreServiceErrorConstants.CORE_SERVICE_ERROR_IDLE || errorCode >= CoreServiceErrorConstants.CORE_SERVICE_ERROR_CODE_CONNECT_USED_UP) {
                mVadPresenterWrapper.showInterstitialAd("c2");
            }
        } else if (action == 1) {
            determineCoreService();
        } else {
            // Only the onCreate path queues the restart-ad check; onNewIntent passes false.
            if (needToCheckToShowRestartAd) {
                needToCheckToShowRestartAd();
            }
        }
    }

    private void intVad() {
        mVadPresenterWrapper = new VadPresenterWrapper(this);
    }

    public VadPresenterWrapper getVadPresenterWrapper() {
        // Returns null once the activity is destroyed, so callers must null-check the result.
        if (isDestroyed()) {
            return null;
        }
        return mVadPresenterWrapper;
    }

    private void initView() {
        mContentContainer = findViewById(R.id.content_container);
        mToolbar = findViewById(R.id.toolbar);
        // The empty title leaves the toolbar to its custom views.
        mToolbar.setTitle("");
    }

    private void initViewModel() {
        mMainActivityViewModel = new ViewModelProvider(this).get(MainActivityViewModel.class);
    }

    private void performViewModel() {
        // A null value counts as disconnected, as does false.
        mMainActivityViewModel.getCoreServiceConnectedAsLiveData().observe(this, coreServiceConnected -> {
            if (null != coreServiceConnected && coreServiceConnected) {
                mContentContainer.setBackgroundResource(R.drawable.bg_connected);
            } else {
                mContentContainer.setBackgroundResource(R.drawable.bg_common);
            }
        });
    }

    private void initDrawer() {
        mDrawerViewHolder = new DrawerViewHolder();
        // This is the same R.id.toolbar view as mToolbar, now registered as the support action
        // bar.
        setSupportActionBar(mDrawerViewHolder.toolbar);

        ArrayList<String> mMenuTitles = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.menuOptions)));
        // The adapter gets the menuOptions titles and these six icons.
        List<Integer> imgResArray = Arrays.asList(R.mipmap.ic_menu_option1, R.mipmap.ic_menu_option2, R.mipmap.ic_menu_option3, R.mipmap.ic_menu_option4, R.mipmap.ic_menu_option5, R.mipmap.ic_menu_option6);

        MenuAdapter mMenuAdapter = new MenuAdapter(this.getBaseContext(), mMenuTitles, imgResArray);
        mDrawerViewHolder.menuView.setOnMenuClickListener(this);
        mDrawerViewHolder.menuView.setAdapter(mMenuAdapter);

        DuoDrawerToggle duoDrawerToggle = new DuoDrawerToggle(this,
                mDrawerViewHolder.drawerLayout,
                mDrawerViewHolder.toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        mDrawerViewHolder.drawerLayout.setDrawerListener(duoDrawerToggle);
        // When open, the menu goes from fully transparent to fully opaque at constant scale, while
        // the content shrinks from 100% to 70%.
        mDrawerViewHolder.drawerLayout.setMenuAlphaClosed(0.00f);
        mDrawerViewHolder.drawerLayout.setMenuAlphaOpen(1.00f);
        mDrawerViewHolder.drawerLayout.setMenuScaleOpen(1.00f);
        mDrawerViewHolder.drawerLayout.setMenuScaleClosed(1.00f);
        mDrawerViewHolder.drawerLayout.setContentScaleOpen(0.70f);
        mDrawerViewHolder.drawerLayout.setContentScaleClosed(1.00f);
        mDrawerViewHolder.drawerLayout.setMarginFactor(0.5f);

        // syncState brings the toggle icon in line with the drawer's current state.
        duoDrawerToggle.syncState();
    }

    @Override
    public void onHeaderClicked() {
    }

    @Override
    public void onOptionClicked(int position, Object objectClicked) {
        // The drawer closes first on every tap; positions 0 to 4 each start a screen or action,
        // and any other position only closes the drawer.
        mDrawerViewHolder.drawerLayout.closeDrawer();
        switch (position) {
            case 0:
                startActivity(new Intent(this, AppsBypassSettingsActivity.class));
                break;
            case 1:
                FeatureUtils.goToRegionSelector(this);
                break;
            case 2:
                // Go to privacy policy
                startActivity(new Intent(this, PrivacyPolicyActivity.class));
                break;
            case 3:
                // Go to terms of services
                startActivity(new Intent(this, TermsOfServiceActivity.class));
                break;
            case 4:
                SupportUtils.sendFeedback(this);
                break;
        }
    }

    private void initSplash() {
        mSplashContainer = findViewById(R.id.splash_container);
        mSplashFragment = new SplashFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Every emission first detaches the restart-ad observer, so no restart ad can run while
        // the splash shows. Hiding the splash re-attaches it, and LiveData then delivers any
        // pending true. Example: onRestart during the splash sets true, and the check runs once
        // the splash hides.
        mMainActivityViewModel.getShowSplashAsLiveData().observe(this, showSplash -> {
            mMainActivityViewModel.getShowRestartAdAsLiveData().removeObserver(mShowRestartAdObserver);
            if (null != showSplash && showSplash) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // replace keeps at most one splash fragment in the container even if true is
                // emitted twice.
                fragmentTransaction.replace(R.id.splash_container, mSplashFragment);
                fragmentTransaction.commit();
                mSplashContainer.setVisibility(View.VISIBLE);
            } else {
                mSplashContainer.setVisibility(View.GONE);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(mSplashFragment);
                fragmentTransaction.commit();

                // Observing with the same observer instance after the removal above keeps it
                // registered once.
                mMainActivityViewModel.getShowRestartAdAsLiveData().observe(this, mShowRestartAdObserver);
                // Support prompts are checked each time the splash is hidden.
                initSupport();
            }
        });
    }

    private void initServersRefresh() {
        mMainActivityViewModel.getServersRefreshingAsLiveData().observe(this, serversRefreshing -> {
            if (null != serversRefreshing && serversRefreshing) {
                // Any old dialog is cancelled before showing a new one so repeated true values
                // never stack dialogs. The dialog is not cancelable, so only a false value from
                // the view model removes it.
                cancelServersRefreshingProgressDialog();
                mServersRefreshingProgressDialog = ProgressDialog.show(this, "", "Refreshing the server list...", true, false);
            } else {
                cancelServersRefreshingProgressDialog();
            }
        });

        ImageButton serverRefreshBtn = findViewById(R.id.servers_refresh_btn);
        Glide.with(this).load(R.mipmap.ic_update).into(serverRefreshBtn);

        serverRefreshBtn.setOnClickListener(v -> mMainActivityViewModel.refreshServers());
    }

    private void cancelServersRefreshingProgressDialog() {
        if (null == mServersRefreshingProgressDialog) {
            return;
        }
        // Nulling after cancel makes later calls no-ops.
        mServersRefreshingProgressDialog.cancel();
        mServersRefreshingProgressDialog = null;
    }

    private void initConnectionInfo() {
        mConnectionInfoIndicatorV = findViewById(R.id.connection_info_indicator);
        mConnectionInfoTV = findViewById(R.id.connection_info);

        // A second observer on the same connected LiveData; it runs alongside the background
        // observer in performViewModel on each change.
        mMainActivityViewModel.getCoreServiceConnectedAsLiveData().observe(this, coreServiceConnected -> {
            if (coreServiceConnected != null && coreServiceConnected) {
                // connected
                mConnectionInfoTV.setText("CONNECTED");
                mConnectionInfoTV.setTextColor(getResources().getColor(R.color.white));
                mConnectionInfoIndicatorV.setBackgroundResource(R.drawable.bg_circle_white);
            } else {
                // disconnected
                mConnectionInfoTV.setText("DISCONNECTED");
                mConnectionInfoTV.setTextColor(getResources().getColor(R.color.white_40));
                mConnectionInfoIndicatorV.setBackgroundResource(R.drawable.bg_circle_grey);
            }
        });
    }

    private void initRestartAd() {
        // Mirrors the loading flag that checkToShowRestartAd sets and clears.
        mMainActivityViewModel.getShowAdLoadingAsLiveData().observe(this, adLoading -> {
            if (null != adLoading && adLoading) {
                showLoading("Loading...", false);
            } else {
                cancelLoading();
            }
        });
    }

    private void needToCheckToShowRestartAd() {
        mMainActivityViewModel.setShowRestartAd(true);
    }

    private void checkToShowRestartAd() {
        // When the service is not connected the flag has already been consumed, so no ad is shown
        // for this restart.
        if (!TahitiCoreServiceStateInfoManager.getInstance(this).getCoreServiceConnected()) {
            return;
        }

        // The loading overlay shows first; after 1000 ms it is hidden and ad "c3" is shown, unless
        // the activity was destroyed during the wait.
        mMainActivityViewModel.showAdLoading(true);
        ThreadUtils.delayRunOnMainThread(() -> {
            if (isDestroyed()) {
                return;
            }
            mMainActivityViewModel.showAdLoading(false);
            mVadPresenterWrapper.showInterstitialAd("c3");
        }, 1000L);
    }

    private void initSupport() {
        // Prompts are tried in order and the chain stops at the first that returns true, so one
        // call shows at most one of legal notices or privacy confirmation.
        if (SupportUtils.checkToShowLegalNotices(this)) {
            return;
        }

        if (SupportUtils.checkToShowPrivacyPolicyConfirm(this)) {
            return;
        }

        if (SupportUtils.checkToShowRating(this)) {}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the system VPN consent screen or from direct calls in
        // doDetermineCoreService. Only RESULT_OK starts the core service; any other result shows
        // the instruction toast.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                determineCoreServiceSuccess();
            } else {
                ToastUtils.showToast(getApplicationContext(), "Please tap 'OK' (tick 'I trust this application') or turn off 'Always-on VPN' on VPN settings");
            }
        }
    }

    private void determineCoreService() {
        KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // If the keyguard is up, the flow waits for ACTION_USER_PRESENT, meaning the user has
        // unlocked. The receiver removes itself before continuing, so it runs once.
        boolean isDeviceLocked = (null != mKeyguardManager && mKeyguardManager.inKeyguardRestrictedInputMode()) ? true : false;
        if (isDeviceLocked) {
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (TextUtils.equals(action, Intent.ACTION_USER_PRESENT)) {
                        clearUserPresentBroadcastReceiver();
                        doDetermineCoreService();
                    }
                }
            };
            registerReceiver(mBroadcastReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
        } else {
            doDetermineCoreService();
        }
    }

    private void clearUserPresentBroadcastReceiver() {
        if (null == mBroadcastReceiver) {
            return;
        }
        unregisterReceiver(mBroadcastReceiver);
        mBroadcastReceiver = null;
    }

    private void doDetermineCoreService() {
        // Runs on the main thread after 100 ms. prepare returning null means the app already has
        // VPN permission and is treated as RESULT_OK; a non-null intent is the consent screen; an
        // exception is treated as RESULT_CANCELED.
        ThreadUtils.delayRunOnMainThread(() -> {
            Intent intent = null;
            try {
                intent = VpnService.prepare(MainActivity.this);
            } catch (Exception e) {
                onActivityResult(1, RESULT_CANCELED, null);
                return;
            }

            if (intent != null) {
                ActivityUtils.safeStartActivityForResultWithIntent(MainActivity.this, intent, 1);
            } else {
                onActivityResult(1, RESULT_OK, null);
            }
        }, 100L);
    }

    private void determineCoreServiceSuccess() {
        // Reached only through onActivityResult with RESULT_OK.
        CoreServiceManager.getInstance(this).startCoreService();
    }

    /**
     * Inner class so findViewById resolves against this activity's layout; it must be built after
     * setContentView.
     */
    private class DrawerViewHolder {
        Toolbar toolbar;
        DuoDrawerLayout drawerLayout;
        MenuView menuView;

        DrawerViewHolder() {
            drawerLayout = findViewById(R.id.drawer);
            // The drawer layout supplies its menu view, which is cast to MenuView so the activity
            // can set its listener and adapter.
            menuView = (MenuView) drawerLayout.getMenuView();
            toolbar = findViewById(R.id.toolbar);
        }
    }
}
