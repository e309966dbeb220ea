package com.player.util;

import android.content.Context;

import com.player.sensor2.SensorFusion;
import com.player.sensor2.SensorReader;

/**
 * Device orientation from the gyro and fusion sensors.
 */
public class GyroSensor {

    private static SensorReader reader;

    /**
     * Each start begins a new reading: the heading starts at the device's current direction.
     */
    public static void start(Context context) {
        stop();
        reader = new SensorReader(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        reader.start();
    }

    public static void stop() {
        if (reader != null) {
            reader.stop();
        }
    }

    /**
     * Angles of the camera that looks out of the back of the device, its right and up taken from
     * the screen as the display is turned (Surface.ROTATION_0..270). Yaw grows when the device
     * turns left about the vertical, pitch when it looks up, roll when it leans right.
     *
     * @return {roll, pitch, yaw} in radians for the display rotation; never null
     */
    public static float[] getEulerAngles(int displayRotation) {
        float[] euler = new float[3];
        SensorReader r = reader;
        if (r == null) {
            return euler;
        }
        double[] q = r.getSensorFusion().getQuaternion();
        double a = displayRotation * Math.PI / 2;
        double[] right = SensorFusion.rotate(q, Math.cos(a), -Math.sin(a), 0);
        double[] up = SensorFusion.rotate(q, Math.sin(a), Math.cos(a), 0);
        double[] forward = SensorFusion.rotate(q, 0, 0, -1);
        euler[0] = (float) Math.atan2(-right[2], up[2]);
        euler[1] = (float) Math.asin(Math.max(-1, Math.min(1, forward[2])));
        euler[2] = (float) Math.atan2(-forward[0], forward[1]);
        return euler;
    }
}
