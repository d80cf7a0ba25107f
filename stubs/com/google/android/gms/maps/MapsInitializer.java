/**
 * Stand-in for the Google Maps SDK's MapsInitializer: the stand-in map needs nothing loaded, so
 * initializing does nothing.
 */
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {

    public enum Renderer { LATEST }

    public static void initialize(Context context) {
    }

    /**
     * The app passes no callback.
     */
    public static void initialize(Context context, Renderer renderer, OnMapsSdkInitializedCallback callback) {
    }
}
