/*
 * Splash fragment that waits a remote-configured number of seconds after its view is created and
 * then finishes: it may show the app-open ad, marks the cold start over on the application and
 * tells the shared MainActivityViewModel to hide the splash. The delayed callback is removed when
 * the view is destroyed, so it cannot run after that.
 */
package com.galvozo.netcapsule.ui.splash;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.galvozo.netcapsule.MainActivity;
import com.galvozo.netcapsule.MainActivityViewModel;
import com.galvozo.netcapsule.MainApplication;
import com.galvozo.netcapsule.R;
import com.galvozo.netcapsule.config.RemoteConfigManager;
import com.galvozo.netcapsule.utils.AdUtils;
import com.galvozo.netcapsule.vad.helper.VadPresenterWrapper;

/**
 * The splash over the main screen. After the open ad's longest load time it shows the app-open
 * ad when AdUtils says so, ends the cold start and hides itself through the view model.
 */
public class SplashFragment extends Fragment {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Held in a field so that onDestroyView can remove exactly this callback.
     */
    private final Runnable mFinishRunnable = this::finishSplash;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The config value is in seconds, and 1000L makes the product a long, so a value of 5
        // posts after 5000 ms.
        mHandler.postDelayed(mFinishRunnable, RemoteConfigManager.getInstance().getOpenAdLoadMaxDuration() * 1000L);
    }

    @Override
    public void onDestroyView() {
        mHandler.removeCallbacks(mFinishRunnable);
        super.onDestroyView();
    }

    private void finishSplash() {
        FragmentActivity activity = getActivity();
        // This check also covers a detached fragment, where getActivity returns null.
        if (!(activity instanceof MainActivity)) {
            return;
        }
        VadPresenterWrapper vadPresenterWrapper = ((MainActivity) activity).getVadPresenterWrapper();
        if (vadPresenterWrapper != null && AdUtils.isShowOpenAd(activity)) {
            vadPresenterWrapper.showOpenAd("o1", null);
        }
        ((MainApplication) activity.getApplication()).setCold(false);
        new ViewModelProvider(activity).get(MainActivityViewModel.class).setShowSplash(false);
    }
}
