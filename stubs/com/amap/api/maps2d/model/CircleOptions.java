/*
 * Stand-in for the AMap 2D SDK's CircleOptions (map renderer, not rebuilt): nothing is drawn, so the settings are dropped.
 */
package com.amap.api.maps2d.model;

public final class CircleOptions {

    public CircleOptions center(LatLng center) {
        return this;
    }

    public CircleOptions radius(double radius) {
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        return this;
    }

    public CircleOptions strokeColor(int color) {
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }
}
