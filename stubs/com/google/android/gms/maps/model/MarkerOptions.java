/*
 * Stand-in for Google Play services' MarkerOptions (map renderer, not rebuilt): plain settings.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;
    boolean draggable;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
