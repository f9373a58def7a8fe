/*
 * Stand-in for Google Play services' Marker (map renderer, not rebuilt): plain state on its map's list.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> map;
    private final LatLng position;
    private boolean draggable;
    private BitmapDescriptor icon;

    /** Made by the map's addMarker; map is the map's list of markers. */
    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        draggable = options.draggable;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setZIndex(float zIndex) {
    }

    public void remove() {
        map.remove(this);
    }
}
