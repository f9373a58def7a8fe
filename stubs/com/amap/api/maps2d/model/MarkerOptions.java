/*
 * Stand-in for the AMap 2D SDK's MarkerOptions (map renderer, not rebuilt): the position is kept;
 * nothing is drawn, so the other settings are dropped.
 */
package com.amap.api.maps2d.model;

public final class MarkerOptions {

    LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }
}
