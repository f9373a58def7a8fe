/*
 * Stand-in for Google Play services' CameraUpdate (map renderer, not rebuilt): the map draws nothing,
 * so an update carries nothing.
 */
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
