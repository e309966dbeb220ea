package com.player.sensor2;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * Reads the motion sensors through a SensorEventDispatcher and feeds the fusion.
 */
public class SensorReader {

    boolean fusionEnabled = true;
    SensorFusion sensorFusion = new SensorFusion();
    float[] magneticValues = new float[3];
    float[] gyroBias = new float[3];
    float gyroMagnitudeSquared = 0;
    GyroCallback gyroCallback;

    private SensorManager sensorManager;
    private SensorEventDispatcher dispatcher;

    public SensorReader(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        dispatcher = new SensorEventDispatcher(this);
    }

    public void start() {
        if (sensorManager == null) {
            return;
        }
        register(Sensor.TYPE_ACCELEROMETER);
        register(Sensor.TYPE_MAGNETIC_FIELD);
        register(Sensor.TYPE_GYROSCOPE);
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(dispatcher);
        }
    }

    private void register(int type) {
        Sensor sensor = sensorManager.getDefaultSensor(type);
        if (sensor != null) {
            sensorManager.registerListener(dispatcher, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    void handleAccelerometer(SensorEvent event) {
        // TODO: phase 2
    }

    /** Gets bias-corrected values. */
    void handleGyroscope(SensorEvent event) {
        // TODO: phase 2
    }
}
