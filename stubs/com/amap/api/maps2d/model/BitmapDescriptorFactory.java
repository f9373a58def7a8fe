/*
 * Stand-in for the AMap 2D SDK's BitmapDescriptorFactory (map renderer, not rebuilt).
 */
package com.amap.api.maps2d.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor();
    }
}
