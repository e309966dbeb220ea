package com.player.panoplayer.plugin;

import com.player.panoplayer.PanoPlayer;

/**
 * Plays a recorded video (image type "record") like a video scene; only PanoPlayer's check for
 * missing lens calibration is left out for it.
 */
public class VideoRecordPlugin extends VideoPlugin {

    public VideoRecordPlugin(PanoPlayer player) {
        super(player);
    }
}
