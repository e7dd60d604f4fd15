package com.jalteren.lib.trafficnews.map;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Compass for old platforms: reads the azimuth of the orientation sensor.
 */
@SuppressWarnings("deprecation")
public class FroyoCompass implements ICompass, SensorEventListener {

    private final SensorManager sensorManager;
    private final Sensor sensor;
    private ICompassReadingsListener listener;
    private boolean started = false;

    public FroyoCompass(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    @Override
    public void registerCompassReadingListener(ICompassReadingsListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void startCompass() {
        if (!started && sensor != null) {
            started = true;
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public synchronized void stopCompass() {
        if (started) {
            started = false;
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        ICompassReadingsListener l = listener;
        if (l != null) {
            l.onBearingUpdated(event.values[0]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
