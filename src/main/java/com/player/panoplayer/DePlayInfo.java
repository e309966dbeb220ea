package com.player.panoplayer;

/**
 * Global player settings.
 */
public class DePlayInfo {
    // Read once by DLog when it loads, so set it before the player is used.
    public static boolean LogEnable = true;
}
