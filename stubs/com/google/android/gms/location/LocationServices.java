/**
 * Stand-in for Google Play services' LocationServices: hands out the fused location client, which
 * here reads the platform's GPS provider.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
