package com.player.util;

public class MathUtil {

    private static final double TWO_PI = Math.PI * 2;

    /**
     * Brings an angle in radians into [-π, π).
     */
    public static float normalizeAngle(float angle) {
        double a = angle % TWO_PI;
        if (a >= Math.PI) {
            a -= TWO_PI;
        } else if (a < -Math.PI) {
            a += TWO_PI;
        }
        return (float) a;
    }

    /**
     * Public horizontal look-at (degrees, positive to the right) to the internal yaw (radians,
     * positive to the left).
     */
    public static float convertYaw(float ath) {
        return normalizeAngle((float) -Math.toRadians(ath));
    }
}
