/*
 * Stand-in for Google Play services' OnMapReadyCallback (map renderer, not rebuilt).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
