/*
 * Stand-in for the AMap 2D SDK's AMapUtils: the great-circle distance between two points.
 */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

public class AMapUtils {

    private static final double EARTH_RADIUS_METRES = 6371000;

    /** Haversine distance in metres. */
    public static float calculateLineDistance(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double sinLat = Math.sin((lat2 - lat1) / 2);
        double sinLng = Math.sin(Math.toRadians(to.longitude - from.longitude) / 2);
        double h = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLng * sinLng;
        return (float) (2 * EARTH_RADIUS_METRES * Math.asin(Math.sqrt(h)));
    }
}
