/*
 * Plays a video scene on the sphere model. SetPanoData takes the image's sphere model, makes it
 * the player's model and opens a VideoPlane on the image url. startdraw and enddraw then run
 * around the base draw of every frame. The first time the plane reports prepared, startdraw copies
 * the video size into the image and initialises the model with the video texture, and the
 * following enddraw reports the scene loaded once. The playback methods forward to the plane and
 * do nothing once it has been released.
 */
package com.player.panoplayer.plugin;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.player.data.panoramas.PanoramaData;
import com.player.engine.VideoPlane;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.Plugin;
import com.player.render.SphereModel;

/**
 * Plays a 360 video onto the sphere model (image type "video").
 */
public class VideoPlugin extends Plugin {

    private static final String TAG = "VideoPlugin";

    SphereModel model;
    VideoPlane plane;
    private boolean modelReady;
    private boolean loaded;

    public VideoPlugin(PanoPlayer player) {
        super(player);
    }

    @Override
    public void SetPanoData(PanoramaData data) {
        super.SetPanoData(data);
        model = data.image.getGLSphereModel();
        model.setPointSize(pointSizeY);
        model.setScale3K(Scale3K);
        panoplayer.setMode(model);
        // Both flags are reset for each new scene, so the model setup and the loaded notice run
        // again for every video.
        modelReady = false;
        loaded = false;
        plane = new VideoPlane(0, data.image.url, getOptions(), panoplayer.getVideoPluginListener());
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
        // The field is cleared before the old plane is released, so the draw hooks and playback
        // calls see null and skip it.
        VideoPlane old = plane;
        if (old != null) {
            plane = null;
            old.release(panoplayer.events);
        }
    }

    /** Whether hardware decoding is in use. */
    public boolean GetVideoHardcodecs() {
        return plane != null && plane.isHardcodec();
    }

    /** Restarts playback from the beginning. */
    public void replayer() {
        if (plane != null) {
            plane.seekTo(0);
            plane.start();
        }
    }

    public void start() {
        if (plane != null)
            plane.start();
    }

    public void pause() {
        if (plane != null)
            plane.pause();
    }

    public void stop() {
        if (plane != null)
            plane.stop();
    }

    public void seekTo(int time) {
        if (plane != null)
            plane.seekTo(time);
    }

    /** Called just before the base draw of each frame: takes the newest video frame. */
    public void startdraw() {
        // The external texture is enabled even without a plane, so the disable in enddraw always
        // has a matching enable.
        GLES20.glEnable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        VideoPlane p = plane;
        if (p == null) {
            return;
        }
        p.draw();
        // The model gets its texture and GL setup only after the plane is prepared, because the
        // video size and texture id come from the plane.
        if (!modelReady && p.isPrepared()) {
            modelReady = true;
            panoramaData.image.width = p.getVideoWidth();
            panoramaData.image.height = p.getVideoHeight();
            model.setImageData(panoramaData.image);
            model.setVideoTexture(p.getTextureId());
            model.initGL(context);
        }
    }

    /** Called just after the base draw of each frame. */
    public void enddraw() {
        GLES20.glDisable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        if (modelReady && !loaded) {
            loaded = true;
            panoplayer.notifyPanoOnLoaded();
        }
    }
}
