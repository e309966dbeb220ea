package com.player.util;

import android.content.Context;

import com.player.sensor2.SensorReader;

/**
 * Device orientation from the gyro and fusion sensors.
 */
public class GyroSensor {

    private static SensorReader reader;

    public static void start(Context context) {
        if (reader == null) {
            reader = new SensorReader(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        reader.start();
    }

    public static void stop() {
        if (reader != null) {
            reader.stop();
        }
    }

    /**
     * @return {roll, pitch, yaw} in radians for the display rotation; never null
     */
    public static float[] getEulerAngles(int displayRotation) {
        // TODO: phase 2, read the fusion orientation
        return new float[] {0f, 0f, 0f};
    }
}
