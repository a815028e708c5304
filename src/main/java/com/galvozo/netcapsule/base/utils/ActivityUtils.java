package com.galvozo.netcapsule.base.utils;

import android.app.Activity;
import android.content.Intent;

public class ActivityUtils {
    /**
     * Returns false, instead of throwing, when no activity can take the intent.
     */
    public static boolean safeStartActivityForResultWithIntent(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            LogUtils.logException(e);
            return false;
        }
    }
}
