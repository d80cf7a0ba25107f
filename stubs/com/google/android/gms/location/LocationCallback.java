/**
 * Stand-in for Google Play services' LocationCallback: receives each location result.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult locationResult) {
    }
}
