/*
 * Stand-in for Google Play services' map UiSettings (map renderer, not rebuilt): plain state.
 */
package com.google.android.gms.maps;

public class UiSettings {

    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
