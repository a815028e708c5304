/*
 * Declares event tracking with a helper that supplies a default for omitted properties.
 */
package com.zalmevio.analytics.tracking;

import org.json.JSONObject;

public interface EventTracker {
    void trackNormal(String eventName, JSONObject properties) ;

    final class TrackDefaults {
        public static void trackNormalWithDefaults(EventTracker tracker, String eventName, JSONObject properties, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: trackNormal");
            }
            // Bit 2 of mask marks properties as omitted: mask 2 sends a fresh empty JSONObject,
            // while mask 0 passes properties through.
            tracker.trackNormal(eventName, ((mask & 2) != 0 ? new JSONObject() : properties));
        }
    }
}
