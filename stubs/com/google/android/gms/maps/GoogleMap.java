/*
 * Stand-in for Google Play services' GoogleMap (a map renderer, not rebuilt): markers and camera are
 * plain state, listeners are kept; performMarkerClick is what a tap on a marker would do.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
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
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private boolean myLocationEnabled;
    private MapStyleOptions style;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;

    GoogleMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean setMapStyle(MapStyleOptions style) {
        this.style = style;
        return true;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        camera = new CameraPosition(update.target, update.zoom);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Stand-in only: the markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Stand-in only: a tap on the marker; unless the listener consumes it, the camera centres on it. */
    public void performMarkerClick(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            camera = new CameraPosition(marker.getPosition(), camera.zoom);
        }
    }
}
