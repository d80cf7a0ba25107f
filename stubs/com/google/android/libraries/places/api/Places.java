/**
 * Stand-in for the Places SDK's Places: remembers that it was initialized. The search runs on the
 * platform geocoder, which needs no API key.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {

    private static boolean initialized;

    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
