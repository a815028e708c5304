/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which the
 * registry here does not serve. Only the members the app calls; no ad network is reached.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * What the stand-in does in place of the network: every load answers later on the main looper,
 * filled for a well-formed unit id, failed with a LoadAdError for an empty id or "xx" (the
 * config default of a unit without an id).
 */
public final class StubAdNetwork {
    public static final AdValue PAID_VALUE = new AdValue(1, "USD", 1500L);

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private StubAdNetwork() {
    }

    public static boolean isWellFormed(String adUnitId) {
        return !TextUtils.isEmpty(adUnitId) && !"xx".equals(adUnitId);
    }

    public static LoadAdError noFill(String adUnitId) {
        return new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit id: " + adUnitId, "com.google.android.gms.ads");
    }

    public static void post(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    /**
     * Loads: onFilled runs later for a well-formed id, onFailed otherwise.
     */
    public static void load(String adUnitId, Runnable onFilled, java.util.function.Consumer<LoadAdError> onFailed) {
        post(() -> {
            if (isWellFormed(adUnitId)) {
                onFilled.run();
            } else {
                onFailed.accept(noFill(adUnitId));
            }
        });
    }
}
