/*
 * Stand-in for Google Play services' map UiSettings (map renderer, not rebuilt): no controls are drawn, so
 * the settings are dropped.
 */
package com.google.android.gms.maps;

public class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
