package com.player.sensor2;

/**
 * Fuses accelerometer and gyroscope samples into an orientation.
 */
public class SensorFusion {

    public SensorFusion() {
    }

    public void processAcc(float[] values, long timestamp) {
        // TODO: phase 2
    }

    public void processGyro(float[] values, long timestamp) {
        // TODO: phase 2
    }
}
