/*
 * Stand-in for the AMap 2D SDK's LocationSource (map renderer, not rebuilt): where the map's
 * my-location layer takes its fixes from.
 */
package com.amap.api.maps2d;

import android.location.Location;

public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
