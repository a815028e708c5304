/*
 * Computes two MD5 tokens from decrypted constants. getY combines the getC value with the
 * formatted MCC, and getX adds a time bucket and the user id to getY.
 */
package com.galvozo.tahiti.coreservice.utils;

import android.content.Context;
import android.text.TextUtils;

import com.galvozo.base.crypto.MD5;
import com.galvozo.base.utils.DeviceUtils;
import com.galvozo.tahiti.TahitiApplication;
import com.galvozo.tahiti.TahitiCoreServiceUserUtils;
import com.galvozo.tahiti.security.SecurityManager;

public class CoreServiceSecurityUtils {

    public static String getX(TahitiApplication app) {
        // Dividing the millis by 10000 yields 10-second buckets, so the token stays the same
        // within one bucket.
        return MD5.encode(SecurityManager.getInstance(app).decrypt("ayQ4Il1RHWKaC6Nd2ryP0A==", "0724ca0fd38e9db9") + System.currentTimeMillis() / 10000 + getI(app) + getY(app));
    }

    public static String getY(TahitiApplication app) {
        return MD5.encode(SecurityManager.getInstance(app).decrypt("PitTkIwYYTYFdY5HyDpEiA==", "c684e4b669c8c784") + getC(app) + SecurityManager.getInstance(app).decrypt("iWLbzW5rWKTPIx1JpicYbg==", "05ad5e8863f3baf7") + getMccFormat(app));
    }

    public static int getC(TahitiApplication app) {
        // Counts whole 30-day periods of 2,592,000 seconds, keeps the last digit and adds 170; for
        // example, 5,184,000 seconds gives 2, so the result is 172.
        return app.getPublishSeconds() / (60 * 60 * 24 * 30) % 10 + 170;
    }

    public static String getI(Context context) {
        return TahitiCoreServiceUserUtils.getUid(context);
    }

    public static String getMccFormat(Context context) {
        String mcc = DeviceUtils.getMcc(context);
        // Anything other than exactly three digits, such as "4401", becomes "000".
        return TextUtils.isDigitsOnly(mcc) && mcc.length() == 3 ? mcc : "000";
    }
}
