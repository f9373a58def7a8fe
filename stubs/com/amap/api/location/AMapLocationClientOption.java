/*
 * Stand-in for the AMap location SDK's AMapLocationClientOption (a device service, not rebuilt): the
 * interval paces the fixes; the other settings are dropped.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    private long interval = 2000L;

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        return this;
    }
}
