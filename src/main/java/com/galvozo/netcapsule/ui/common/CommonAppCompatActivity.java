/*
 * Base activity that keeps at most one modal loading dialog open: showLoading replaces any open
 * one, and cancelLoading, which onDestroy also runs, closes it.
 */
package com.galvozo.netcapsule.ui.common;

import android.app.ProgressDialog;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's base activity: one modal loading dialog at a time.
 */
public class CommonAppCompatActivity extends AppCompatActivity {
    private ProgressDialog mLoadingDialog;

    public void showLoading(String text, boolean cancelable) {
        // Without this, a second call would leave the earlier dialog on screen with no reference
        // left to close it.
        cancelLoading();
        mLoadingDialog = ProgressDialog.show(this, "", text, true, cancelable);
    }

    public void cancelLoading() {
        if (mLoadingDialog == null) {
            return;
        }
        mLoadingDialog.cancel();
        mLoadingDialog = null;
    }

    @Override
    protected void onDestroy() {
        cancelLoading();
        super.onDestroy();
    }
}
