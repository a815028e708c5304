/*
 * Returns a new random UUID in its 36-character hyphenated string form.
 */
package com.galvozo.netcapsule.base.utils;

import java.util.UUID;

public class UUIDUtils {
    public static String generateUUID() {
        return UUID.randomUUID().toString();
    }
}
