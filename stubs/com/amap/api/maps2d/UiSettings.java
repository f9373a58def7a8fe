/*
 * Stand-in for the AMap 2D SDK's UiSettings (map renderer, not rebuilt): no controls are drawn, so
 * the settings are dropped.
 */
package com.amap.api.maps2d;

public class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
