/*
 * Stand-in for the AMap 2D SDK's Marker (map renderer, not rebuilt): plain state on its map's list.
 */
package com.amap.api.maps2d.model;

import java.util.List;

public final class Marker {

    private final List<Marker> map;
    private LatLng position;

    /** Made by the map's addMarker; map is the map's list of markers. */
    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /** Turns the icon by the given degrees, anticlockwise. */
    public void setRotateAngle(float rotateAngle) {
    }

    public void remove() {
        map.remove(this);
    }
}
