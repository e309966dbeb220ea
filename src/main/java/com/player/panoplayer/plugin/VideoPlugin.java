package com.player.panoplayer.plugin;

import android.opengl.GLES20;

import com.player.data.panoramas.PanoramaData;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.Plugin;

/**
 * Plays a 360 video onto the sphere model (image type "video").
 */
public class VideoPlugin extends Plugin {

    private static final String TAG = "VideoPlugin";

    public VideoPlugin(PanoPlayer player) {
        super(player);
    }

    @Override
    public void SetPanoData(PanoramaData data) {
        super.SetPanoData(data);
        // TODO: phase 2, create the player and the model
    }

    @Override
    public void DisablePlugin() {
        super.DisablePlugin();
        release();
    }

    /**
     * Releases the video player; safe to call when nothing plays.
     */
    public void release() {
        // TODO: phase 2
    }

    /** Whether hardware decoding is in use. */
    public boolean GetVideoHardcodecs() {
        return false;
    }

    /** Restarts playback. */
    public void replayer() {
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
