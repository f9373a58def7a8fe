/*
 * Stand-in for Google Play services' LocationRequest (a device service, not rebuilt): the interval
 * paces the updates; the other settings are dropped.
 */
package com.google.android.gms.location;

public final class LocationRequest {

    private long interval = 3600000L;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
