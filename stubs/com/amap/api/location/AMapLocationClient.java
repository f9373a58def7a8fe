/*
 * Stand-in for the AMap location SDK's AMapLocationClient (a device service, not rebuilt): once
 * started, hands its listener a fix on the main looper, at once and then every option interval. The
 * fix is Android's LocationManager's newest last known location of the enabled providers; without
 * one, the fix carries error code 13.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    private final Runnable locating = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, option.getInterval());
            if (listener != null) {
                listener.onLocationChanged(locate());
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(locating);
        handler.post(locating);
    }

    public void stopLocation() {
        handler.removeCallbacks(locating);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        if (newest != null) {
            return new AMapLocation(newest);
        }
        AMapLocation failed = new AMapLocation(new Location("lbs"));
        failed.setErrorCode(13);
        failed.setErrorInfo("no location fix");
        return failed;
    }
}
