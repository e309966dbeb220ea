package com.player.sensor2;

/**
 * Fuses accelerometer and gyroscope samples into an orientation: the gyroscope is integrated into a
 * quaternion and the accelerometer pulls its tilt back to gravity (complementary filter). The
 * quaternion turns device axes into world axes (x east, y north, z up, as Android's world frame);
 * with no compass, north is only the heading the fusion started with.
 */
public class SensorFusion {

    // Share of the tilt error removed by each accelerometer sample.
    private static final double ACC_GAIN = 0.02;

    // w, x, y, z
    private double[] q;
    private long lastGyroTimestamp;
    private boolean accInitialized;

    /**
     * Starts in the upright portrait pose (screen towards the user, looking north).
     */
    public SensorFusion() {
        double h = Math.sqrt(0.5);
        // This is 90 degrees about x. Device y, the top edge, maps to world up, and device z, out
        // of the screen, maps to -y, so the back faces north.
        q = new double[] {h, h, 0, 0};
    }

    /**
     * Turns the tilt towards the measured up direction; the first sample sets the tilt at once.
     * Rotating about a horizontal axis leaves the heading alone.
     */
    public synchronized void processAcc(float[] values, long timestamp) {
        double n = Math.sqrt(values[0] * values[0] + values[1] * values[1] + values[2] * values[2]);
        // A zero reading gives no direction.
        if (n == 0) {
            return;
        }
        double[] g = rotate(q, values[0] / n, values[1] / n, values[2] / n);
        // s is the horizontal part of the measured up. It is 0 both when level and when exactly
        // upside down, and in neither case is q turned.
        double s = Math.sqrt(g[0] * g[0] + g[1] * g[1]);
        if (s > 0) {
            // The tilt error is scaled by the gain: a 10-degree error turns 0.2 degrees per
            // sample.
            double angle = Math.atan2(s, g[2]) * (accInitialized ? ACC_GAIN : 1.0);
            double sh = Math.sin(angle / 2) / s;
            // axis g x up = (g.y, -g.x, 0), applied in the world frame
            q = multiply(new double[] {Math.cos(angle / 2), g[1] * sh, -g[0] * sh, 0}, q);
            normalize(q);
        }
        accInitialized = true;
    }

    /**
     * Integrates the rate (rad/s about the device axes) over the time since the last sample.
     */
    public synchronized void processGyro(float[] values, long timestamp) {
        if (lastGyroTimestamp != 0) {
            // This converts nanoseconds to seconds. The first sample only stores its time, and a
            // repeated or earlier time is skipped.
            double dt = (timestamp - lastGyroTimestamp) * 1e-9;
            double w = Math.sqrt(values[0] * values[0] + values[1] * values[1] + values[2] * values[2]);
            if (w > 0 && dt > 0) {
                double half = w * dt / 2;
                double sh = Math.sin(half) / w;
                // The step is multiplied on the right because the rate is about device axes. 1
                // rad/s over 10 ms turns 0.01 rad.
                q = multiply(q, new double[] {Math.cos(half), values[0] * sh, values[1] * sh, values[2] * sh});
                normalize(q);
            }
        }
        lastGyroTimestamp = timestamp;
    }

    public synchronized double[] getQuaternion() {
        // It returns a copy, so callers cannot change the state outside the lock.
        return q.clone();
    }

    /**
     * Vector (x, y, z) turned by the quaternion q.
     */
    public static double[] rotate(double[] q, double x, double y, double z) {
        double[] r = multiply(multiply(q, new double[] {0, x, y, z}),
                new double[] {q[0], -q[1], -q[2], -q[3]});
        return new double[] {r[1], r[2], r[3]};
    }

    private static double[] multiply(double[] a, double[] b) {
        return new double[] {
                a[0] * b[0] - a[1] * b[1] - a[2] * b[2] - a[3] * b[3],
                a[0] * b[1] + a[1] * b[0] + a[2] * b[3] - a[3] * b[2],
                a[0] * b[2] - a[1] * b[3] + a[2] * b[0] + a[3] * b[1],
                a[0] * b[3] + a[1] * b[2] - a[2] * b[1] + a[3] * b[0]};
    }

    private static void normalize(double[] a) {
        double n = Math.sqrt(a[0] * a[0] + a[1] * a[1] + a[2] * a[2] + a[3] * a[3]);
        for (int i = 0; i < 4; i++) {
            a[i] /= n;
        }
    }
}
