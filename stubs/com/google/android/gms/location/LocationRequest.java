/**
 * Stand-in for Google Play services' LocationRequest: only the interval reaches the GPS provider,
 * as its minimum time between updates.
 */
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;

    public void setInterval(long millis) {
        interval = millis;
    }

    public void setFastestInterval(long millis) {
        // The GPS provider has no lower bound of its own; updates come at the interval.
    }

    public void setPriority(int priority) {
        // The GPS provider is already the most accurate one.
    }
}
