/*
 * Stand-in for the AMap 2D SDK's CameraUpdate (map renderer, not rebuilt): a new target, and a new
 * zoom unless it is NaN.
 */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
