/*
 * Stand-in for the AMap 2D SDK's UiSettings (map renderer, not rebuilt): plain state.
 */
package com.amap.api.maps2d;

public class UiSettings {

    private boolean zoomControlsEnabled = true;
    private boolean myLocationButtonEnabled;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
