package com.player.data.panoramas;

/**
 * Calibration of one lens.
 */
public class LenParam {
    // Lens circle radius and centre in pixels.
    public float dr;
    /**
     * Centre and radius are in the picture's pixels. Image.deviveFilterWithBitmap scales them when
     * the picture size differs from originwidth x originheight.
     */
    public float centerx;
    public float centery;
    // Lens orientation.
    public float yaw;
    public float pitch;
    public float roll;
    // Distortion coefficients. The defaults give no distortion: a, b, c weight the r^4, r^3, r^2
    // terms next to (1-a-b-c)*r, d is the linear term and e the constant.
    public float a = 0;
    public float b = 0;
    public float c = 0;
    public float d = 1;
    public float e = 0;

    @Override
    public String toString() {
        return "LenParam{dr=" + dr + ", centerx=" + centerx + ", centery=" + centery
                + ", yaw=" + yaw + ", pitch=" + pitch + ", roll=" + roll
                + ", a=" + a + ", b=" + b + ", c=" + c + ", d=" + d + ", e=" + e + "}";
    }
}
