/*
 * Stand-in for Google Play services' MapStyleOptions (map renderer, not rebuilt): nothing is drawn, so the
 * style is dropped.
 */
package com.google.android.gms.maps.model;

public final class MapStyleOptions {

    public MapStyleOptions(String json) {
    }
}
