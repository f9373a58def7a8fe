/*
 * Stand-in for the AMap 2D SDK's Circle (map renderer, not rebuilt): plain state on its map's list.
 */
package com.amap.api.maps2d.model;

import java.util.List;

public final class Circle {

    private final List<Circle> map;

    /** Made by the map's addCircle; map is the map's list of circles. */
    public Circle(List<Circle> map) {
        this.map = map;
    }

    public void setCenter(LatLng center) {
    }

    public void setRadius(double radius) {
    }

    public void remove() {
        map.remove(this);
    }
}
