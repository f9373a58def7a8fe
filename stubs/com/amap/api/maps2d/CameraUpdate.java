/*
 * Stand-in for the AMap 2D SDK's CameraUpdate (map renderer, not rebuilt): the map draws nothing, so an
 * update carries nothing.
 */
package com.amap.api.maps2d;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
