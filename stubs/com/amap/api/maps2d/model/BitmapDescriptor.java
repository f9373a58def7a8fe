/*
 * Stand-in for the AMap 2D SDK's BitmapDescriptor (map renderer, not rebuilt): holds a marker image.
 */
package com.amap.api.maps2d.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
