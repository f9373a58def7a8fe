/*
 * Stand-in for Google Play services' BitmapDescriptor (map renderer, not rebuilt): a marker image; nothing
 * is drawn, so the image is dropped.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
