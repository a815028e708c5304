/*
 * Static helper that starts RegionSelectorActivity from the given activity.
 */
package com.galvozo.netcapsule.ui.feature;

import android.app.Activity;
import android.content.Intent;

public class FeatureUtils {
    public static void goToRegionSelector(Activity activity) {
        activity.startActivity(new Intent(activity, RegionSelectorActivity.class));
    }
}
