/*
 * Stand-in for Google Play services' BitmapDescriptor (map renderer, not rebuilt): holds a marker image.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
