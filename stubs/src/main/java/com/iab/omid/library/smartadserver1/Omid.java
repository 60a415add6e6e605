/*
 * Stand-in for the Open Measurement partner SDK (no registry here serves it): only the members the
 * core's Open Measurement manager calls, keeping the SDK's session rules. It measures nothing;
 * it logs each session event under the tag "OMID".
 */
package com.iab.omid.library.smartadserver1;

import android.content.Context;
import android.util.Log;

public final class Omid {
    public static final String LOG_TAG = "OMID";

    private static boolean active;

    private Omid() {
    }

    public static void activate(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application Context cannot be null");
        }
        active = true;
    }

    public static boolean isActive() {
        return active;
    }

    public static void updateLastActivity() {
        if (active) {
            Log.d(LOG_TAG, "lastActivity " + System.currentTimeMillis());
        }
    }
}
