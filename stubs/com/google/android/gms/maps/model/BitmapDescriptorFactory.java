/**
 * Stand-in for the Google Maps SDK's BitmapDescriptorFactory: marker images from the app's
 * drawables.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
