package com.fenlemex.funmoney.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.amap.api.maps2d.model.Marker;

/**
 * Turns the own-location marker with the device's heading, read from the orientation sensor while
 * started.
 */
public class CompassListener implements SensorEventListener {

    private final SensorManager sensorManager;
    private final Sensor sensor;
    private Marker marker;

    public CompassListener(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    /** A device without an orientation sensor leaves the marker unturned. */
    public void start() {
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    /** values[0] is the heading in degrees clockwise from north; the map turns markers anticlockwise. */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (marker != null) {
            marker.setRotateAngle(360 - event.values[0]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
