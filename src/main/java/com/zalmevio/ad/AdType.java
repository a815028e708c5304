/*
 * Ad formats with fixed int codes read through getValue; IDLE is -1 and the formats are 0 to 5.
 */
package com.zalmevio.ad;

public enum AdType {

    IDLE(-1),
    BANNER(0),
    INTERSTITIAL(1),
    NATIVE(2),
    REWARDED(3),
    REWARDED_INTERSTITIAL(4),
    APP_OPEN(5);

    private final int value;

    AdType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
