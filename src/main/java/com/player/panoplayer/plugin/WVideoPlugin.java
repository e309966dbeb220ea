package com.player.panoplayer.plugin;

import android.opengl.GLES20;

import com.player.data.panoramas.PanoramaData;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.Plugin;

/**
 * Plays a wide-angle video (image type "wvideo").
 */
public class WVideoPlugin extends Plugin {

    public WVideoPlugin(PanoPlayer player) {
        super(player);
    }

    @Override
    public void SetPanoData(PanoramaData data) {
        super.SetPanoData(data);
        // TODO: phase 2
    }

    /** Called just before the base draw of each frame. */
    public void startdraw() {
        // GL_TEXTURE_EXTERNAL_OES
        GLES20.glEnable(36197);
    }

    /** Called just after the base draw of each frame. */
    public void enddraw() {
        GLES20.glDisable(36197);
    }
}
