/*
 * Stand-in for Google Play services' fused location provider (a device service, not rebuilt): answers
 * from Android's LocationManager, the newest last known location of the enabled providers; updates
 * hand that location to the listener on the main looper, at once and then every request interval.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<LocationListener, Runnable> updates = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    public void requestLocationUpdates(final GoogleApiClient client, final LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        Runnable update = new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(this, request.getInterval());
                Location location = getLastLocation(client);
                if (location != null) {
                    listener.onLocationChanged(location);
                }
            }
        };
        updates.put(listener, update);
        handler.post(update);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Runnable update = updates.remove(listener);
        if (update != null) {
            handler.removeCallbacks(update);
        }
    }
}
