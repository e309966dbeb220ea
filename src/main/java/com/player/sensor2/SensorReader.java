package com.player.sensor2;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * Reads the motion sensors through a SensorEventDispatcher and feeds the fusion. While the device
 * is still, the remaining gyroscope rate is learned as its bias.
 */
public class SensorReader {

    // Still: acceleration within 0.2 m/s^2 of its running mean and rate under 0.1 rad/s.
    private static final float STILL_ACC_SQ = 0.04f;
    private static final float STILL_GYRO_SQ = 0.01f;
    private static final float BIAS_GAIN = 0.005f;

    boolean fusionEnabled = true;
    SensorFusion sensorFusion = new SensorFusion();
    float[] magneticValues = new float[3];
    float[] gyroBias = new float[3];
    float gyroMagnitudeSquared = 0;
    GyroCallback gyroCallback;

    private SensorManager sensorManager;
    private SensorEventDispatcher dispatcher;
    private float[] accMean;
    private boolean accStill;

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

    public SensorFusion getSensorFusion() {
        return sensorFusion;
    }

    void handleAccelerometer(SensorEvent event) {
        if (accMean == null) {
            accMean = event.values.clone();
        }
        float d = 0;
        for (int i = 0; i < 3; i++) {
            float e = event.values[i] - accMean[i];
            d += e * e;
            accMean[i] += 0.1f * e;
        }
        accStill = d < STILL_ACC_SQ;
    }

    /** Gets bias-corrected values; while still, what is left of them moves into the bias. */
    void handleGyroscope(SensorEvent event) {
        if (accStill && gyroMagnitudeSquared < STILL_GYRO_SQ) {
            for (int i = 0; i < 3; i++) {
                gyroBias[i] += BIAS_GAIN * event.values[i];
            }
        }
    }
}
