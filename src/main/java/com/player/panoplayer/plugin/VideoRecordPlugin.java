package com.player.panoplayer.plugin;

import com.player.data.panoramas.PanoramaData;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.Plugin;

/**
 * Plays a recorded video (image type "record").
 */
public class VideoRecordPlugin extends Plugin {

    public VideoRecordPlugin(PanoPlayer player) {
        super(player);
    }

    @Override
    public void SetPanoData(PanoramaData data) {
        super.SetPanoData(data);
        // TODO: phase 2
    }
}
