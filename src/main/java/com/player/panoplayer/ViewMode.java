package com.player.panoplayer;

/**
 * View modes of the player. The scene's viewmode string ("flat", "fisheye", ...) picks one.
 */
public enum ViewMode {
    /**
     * Also used for a missing or unrecognised viewmode string.
     */
    VIEWMODE_DEFAULT,
    VIEWMODE_PLANE,
    VIEWMODEL_LINEFLAT,
    VIEWMODEL_WIDE_ANGLE,
    VIEWMODE_FISHEYE,
    VIEWMODE_VR_HORIZONTAL,
    VIEWMODE_VR_VERTICAL
}
