package com.player.data.panoramas;

/**
 * The <view> element.
 */
public class ImageViewData {
    // For example "flat" or "fisheye"; null when not given.
    public String viewmode;
    // Pinch-zoom limits in degrees; unset, those of the 360 template.
    public float fovmin = 20;
    public float fovmax = 95;
    // Initial look-at (degrees) and field of view.
    public float hlookat;
    public float vlookat;
    /**
     * Starts at 90 degrees, within the default limits of 20 to 95.
     */
    public float fov = 90;
}
