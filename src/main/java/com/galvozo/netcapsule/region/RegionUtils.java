package com.galvozo.netcapsule.region;

import android.content.Context;
import android.text.TextUtils;

import com.galvozo.netcapsule.R;

import java.util.Locale;

public class RegionUtils {
    /**
     * The flag drawable "flag_<code>" for the region code; the default flag for "default" and for
     * codes with no flag.
     */
    public static int getRegionFlagImageResource(Context context, String regionCode) {
        if (!TextUtils.isEmpty(regionCode)) {
            int id = context.getResources().getIdentifier("flag_" + regionCode.toLowerCase(Locale.US), "drawable", context.getPackageName());
            if (id != 0) {
                return id;
            }
        }
        return R.drawable.flag_default;
    }
}
