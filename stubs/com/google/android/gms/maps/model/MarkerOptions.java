/*
 * Stand-in for Google Play services' MarkerOptions (map renderer, not rebuilt): nothing is drawn, so the settings are dropped.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    public MarkerOptions position(LatLng latLng) {
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
