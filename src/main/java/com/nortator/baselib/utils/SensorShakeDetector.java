/*
 * Watches a motion sensor and calls a ShakeListener when the reading changes fast enough between
 * samples. start creates a single static detector that registers itself with the SensorManager,
 * and stop unregisters it and clears the static, after which start can create a new one. Events
 * arriving within 100 ms of the last accepted one are dropped.
 */
package com.nortator.baselib.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import static android.content.Context.SENSOR_SERVICE;

public class SensorShakeDetector implements SensorEventListener {
    private static final int MIN_INTERVAL_MS = 100;
    private static final int SHAKE_THRESHOLD = 3000;

    private static SensorShakeDetector instance;

    private SensorManager sensorManager;
    private ShakeListener shakeListener;
    private long lastTime;
    private float lastX;
    private float lastY;
    private float lastZ;

    public static void stop() {
        if(instance != null) {
            instance.unregister();
            instance = null;
        }
    }

    /**
     * Does nothing while an instance exists, so a new listener is only installed after stop. If
     * the device gives no sensor manager or no sensor, the instance is still stored but never
     * registered.
     */
    public static void start(Context context, ShakeListener shakeListener) {
        if(instance == null) {
            instance = new SensorShakeDetector(context, shakeListener);
        }
    }

    private SensorShakeDetector(Context context, ShakeListener shakeListener) {
        this.sensorManager = (SensorManager)context.getSystemService(SENSOR_SERVICE);
        if(this.sensorManager == null) {
            return;
        }

        Sensor sensor = this.sensorManager.getDefaultSensor(1);
        if(sensor == null) {
            return;
        }

        this.shakeListener = shakeListener;
        this.sensorManager.registerListener(this, sensor, 1);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The first accepted event only stamps lastTime, because lastTime is still 0.
        long currTime = System.currentTimeMillis();
        long timeInterval = currTime - this.lastTime;
        if(timeInterval > 100L) {
            if(this.lastTime != 0L) {
                float currentX = event.values[0];
                float currentY = event.values[1];
                float currentZ = event.values[2];
                float deltaX = currentX - this.lastX;
                float deltaY = currentY - this.lastY;
                float deltaZ = currentZ - this.lastZ;
                double moveDistance = Math.sqrt((double)(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ));
                // Change per millisecond scaled by 10000. Exceeding 3000 needs a change above 0.3
                // per ms: for example, a vector change of 31 over 101 ms gives about 3069 and
                // fires.
                float speed = (float)moveDistance / (float)timeInterval * 10000.0F;
                if(speed > 3000.0F && this.shakeListener != null) {
                    this.shakeListener.onShake();
                }

                this.lastX = currentX;
                this.lastY = currentY;
                this.lastZ = currentZ;
            }

            // Updated on every accepted sample, shake or not, so the next interval is measured
            // from here.
            this.lastTime = currTime;
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void unregister() {
        if(this.sensorManager != null) {
            this.sensorManager.unregisterListener(this);
        }

    }

    public interface ShakeListener {
        void onShake();
    }
}
