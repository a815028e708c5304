/*
 * Mediation choices with fixed int codes exposed through getValue; IDLE is -1.
 */
package com.zalmevio.ad;

public enum AdMediation {

    IDLE(-1),
    MOPUB(0),
    IRONSOURCE(1);

    private final int value;

    AdMediation(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
