package com.player.sensor2;

/**
 * Told the squared angular speed of each gyroscope sample.
 */
public interface GyroCallback {
    /**
     * A speed of 2 arrives as 4, so compare it against a squared limit.
     */
    void onCallback(float gyroMagnitudeSquared);
}
