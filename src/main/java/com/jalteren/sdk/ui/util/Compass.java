/*
 * Turns rotation-vector sensor events into a compass bearing in degrees. Each event becomes a 4x4
 * rotation matrix, which is low-pass filtered element by element into smoothedMatrix before the
 * azimuth is taken from it, and the result goes to the single bearing listener. activate() and
 * deactivate() register and unregister with the sensor manager at most once each, guarded by the
 * active flag.
 */
package com.jalteren.sdk.ui.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to device rotation and converts it to bearing.
 */
public class Compass implements SensorEventListener {
    public interface IOnBearingChangedListener {
        void onBearingChanged(float bearing);
    }

    public final Sensor sensor;
    public final SensorManager sensorManager;

    public volatile boolean active;

    public IOnBearingChangedListener bearingListener;
    /**
     * Starts as all zeros, so the first readings ramp up from zero toward the real matrix over a
     * number of events.
     */
    public final float[] smoothedMatrix = new float[16];
    public final float[] rotationMatrix = new float[16];
    public final float[] orientation = new float[3];
    /**
     * Each update moves the smoothed value a tenth of the way toward the new reading.
     */
    private static final float ALPHA = 0.1f;

    public Compass(Context context, IOnBearingChangedListener listener) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        setOnDirectionChangedListener(listener);
    }

    /**
     * Low-pass filter.
     *
     * @param input  new measured value
     * @param output smoothed value
     * @return low-pass filtered output value
     */
    public final float[] lowPass(float[] input, float[] output) {
        // A null output returns the input array itself, unfiltered.
        if (output == null) return input;
        final int count = input.length;
        for (int i = 0; i < count; i++) {
            // Example: output 0 and input 10 give 0 + 0.1 * 10 = 1; the next identical input gives
            // 1.9.
            output[i] = output[i] + ALPHA * (input[i] - output[i]);
        }
        return output;
    }

    public synchronized void activate() {
        // With no rotation-vector sensor on the device, activation does nothing and active stays
        // false.
        if (!active && isAvailable()) {
            active = true;
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * Helper method will turn a quaternion into a rotation matrix.
     *
     * @param out        float[9] or float[16] matrix to write output to
     * @param quaternion the rotation vector values
     */
    public final void quaternionToMatrix(float[] out, float[] quaternion) {
        final float qx = quaternion[0];
        final float qy = quaternion[1];
        final float qz = quaternion[2];
        final float qw;
        // w is read only when exactly four values are given; any other length derives it from x, y
        // and z.
        if (quaternion.length == 4) {
            qw = quaternion[3];
        } else {
            // Derive w from the unit-length constraint; use 0 when x, y, z are not normalized.
            final float wSquared = 1.0f - qx * qx - qy * qy - qz * qz;
            // Example: x = 0.6 and y = z = 0 give 1 - 0.36 = 0.64, so w = 0.8.
            qw = wSquared > 0.0f ? (float) Math.sqrt(wSquared) : 0.0f;
        }
        // Simple pre-calculation multiples.
        final float qx2 = 2 * qx;
        final float qy2 = 2 * qy;
        final float qz2 = 2 * qz;
        final float xx = qx * qx2;
        final float xy = qx * qy2;
        final float xz = qx * qz2;
        final float xw = qx2 * qw;
        final float yy = qy * qy2;
        final float yz = qy * qz2;
        final float yw = qy2 * qw;
        final float zz = qz * qz2;
        final float zw = qw * qz2;
        // An out array whose length is neither 9 nor 16 is left unchanged.
        if (out.length == 9) {
            // 3x3 matrix.
            out[0] = 1 - yy - zz;
            out[1] = xy - zw;
            out[2] = xz + yw;
            out[3] = xy + zw;
            out[4] = 1 - xx - zz;
            out[5] = yz - xw;
            out[6] = xz - yw;
            out[7] = yz + xw;
            out[8] = 1 - xx - yy;
        } else if (out.length == 16) {
            // 4x4 matrix.
            out[0] = 1 - yy - zz;
            out[1] = xy - zw;
            out[2] = xz + yw;
            out[3] = 0;
            out[4] = xy + zw;
            out[5] = 1 - xx - zz;
            out[6] = yz - xw;
            out[7] = 0;
            out[8] = xz - yw;
            out[9] = yz + xw;
            out[10] = 1 - xx - yy;
            out[11] = 0;
            out[12] = 0;
            out[13] = 0;
            out[14] = 0;
            out[15] = 1;
        }
    }

    public boolean isAvailable() {
        return sensor != null;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }

    public synchronized void deactivate() {
        if (active) {
            active = false;
            sensorManager.unregisterListener(this, sensor);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            // If the platform rejects the values array with IllegalArgumentException, the
            // quaternion is converted by quaternionToMatrix instead.
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
        } catch (IllegalArgumentException err) {
            quaternionToMatrix(rotationMatrix, event.values);
        }
        // Filtering the matrix rather than the angle avoids averaging across the jump between 359
        // and 0 degrees.
        lowPass(rotationMatrix, smoothedMatrix);
        SensorManager.getOrientation(smoothedMatrix, orientation);
        // getOrientation yields the azimuth in radians from -pi to pi; adding 360 degrees and
        // taking the remainder maps it to 0 up to 360, so -90 becomes 270.
        float azimuth = (float) (Math.toDegrees(orientation[0]) + 360) % 360;
        if (bearingListener != null) {
            bearingListener.onBearingChanged(azimuth);
        }
    }

    /**
     * Sets the listener notified when the device bearing changes.
     *
     * @param listener the listener notified when the device bearing changes
     */
    public void setOnDirectionChangedListener(IOnBearingChangedListener listener) {
        bearingListener = listener;
    }
}
