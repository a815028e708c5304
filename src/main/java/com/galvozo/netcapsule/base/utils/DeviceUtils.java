/*
 * Reads the default locale's language and country, and splits the carrier's network operator
 * string, which is the MCC followed by the MNC, into its two parts.
 */
package com.galvozo.netcapsule.base.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class DeviceUtils {
    /**
     * The first three digits of the network operator, "" without one.
     */
    public static String getMcc(Context context) {
        String operator = getNetworkOperator(context);
        // For operator "310260" this gives "310"; a string shorter than three characters,
        // including "", gives "".
        return operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    /**
     * The digits after the MCC, "" without an operator.
     */
    public static String getMnc(Context context) {
        String operator = getNetworkOperator(context);
        // For "310260" this gives "260"; an operator of exactly three digits gives "", since
        // nothing follows the MCC.
        return operator.length() > 3 ? operator.substring(3) : "";
    }

    public static String getOSLang(Context context) {
        // Taken from the JVM default Locale, so it gives a code such as "en" rather than a display
        // name.
        return Locale.getDefault().getLanguage();
    }

    public static String getOSCountry(Context context) {
        return Locale.getDefault().getCountry();
    }

    private static String getNetworkOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service or a null operator both become "", so callers never get
        // null.
        String operator = manager == null ? null : manager.getNetworkOperator();
        return operator == null ? "" : operator;
    }
}
