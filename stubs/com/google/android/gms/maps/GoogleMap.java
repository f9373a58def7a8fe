/*
 * Stand-in for Google Play services' GoogleMap (a map renderer, not rebuilt): markers are plain state on
 * the map's list; nothing is drawn, so camera moves have nothing to move.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();

    GoogleMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public boolean setMapStyle(MapStyleOptions style) {
        return true;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
    }
}
