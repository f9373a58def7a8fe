/*
 * Stand-in for Google Play services' MapStyleOptions (map renderer, not rebuilt): a style's JSON text.
 */
package com.google.android.gms.maps.model;

public final class MapStyleOptions {

    private final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }
}
