/*
 * Shows a short toast from any thread by running it on the main thread; the application context is
 * used, so the caller's context is not kept.
 */
package com.galvozo.netcapsule.base.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void showToast(Context context, String text) {
        ThreadUtils.runOnMainThread(() -> Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show());
    }
}
