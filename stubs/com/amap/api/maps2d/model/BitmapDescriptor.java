/*
 * Stand-in for the AMap 2D SDK's BitmapDescriptor (map renderer, not rebuilt): a marker image; nothing
 * is drawn, so the image is dropped.
 */
package com.amap.api.maps2d.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
