/*
 * Stand-in for Google Play services' Marker (map renderer, not rebuilt): plain state on its map's list.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> map;

    /** Made by the map's addMarker; map is the map's list of markers. */
    public Marker(List<Marker> map) {
        this.map = map;
    }

    public void setIcon(BitmapDescriptor icon) {
    }

    public void setDraggable(boolean draggable) {
    }

    public void setZIndex(float zIndex) {
    }

    public void remove() {
        map.remove(this);
    }
}
