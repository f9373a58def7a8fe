/*
 * Stand-in for the AMap 2D SDK's CameraUpdateFactory (map renderer, not rebuilt).
 */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

public final class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate();
    }

    public static CameraUpdate changeLatLng(LatLng latLng) {
        return new CameraUpdate();
    }
}
