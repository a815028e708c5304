/*
 * Ad networks with stable int codes read through getValue. Two negative codes, UNDISCLOSED -2 and
 * IDLE -1, come before the networks, which are numbered 0 to 15.
 */
package com.zalmevio.ad;

public enum AdPlatform {

    UNDISCLOSED(-2),
    IDLE(-1),
    ADMOB(0),
    MOPUB(1),
    ADCOLONY(2),
    APPLOVIN(3),
    CHARTBOOST(4),
    FACEBOOK(5),
    INMOBI(6),
    IRONSOURCE(7),
    PANGLE(8),
    SNAP_AUDIENCE_NETWORK(9),
    TAPJOY(10),
    UNITY_ADS(11),
    VERIZON_MEDIA(12),
    VUNGLE(13),
    ADX(14),
    COMBO(15);

    private final int value;

    AdPlatform(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
