/**
 * Stand-in for the Google Maps SDK's OnMapReadyCallback: given the map once it is ready.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
