package com.player.data.panoramas;

/**
 * The <view> element.
 */
public class ImageViewData {
    // For example "flat" or "fisheye"; null when not given.
    public String viewmode;
    // Pinch-zoom limits in degrees.
    public float fovmin;
    public float fovmax;
}
