package com.player.panoplayer.plugin;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.player.data.panoramas.PanoramaData;
import com.player.engine.VideoPlane;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.Plugin;
import com.player.render.SphereRenderer;

/**
 * Plays a wide-angle video (image type "wvideo") on SphereRenderer's wide-angle mesh.
 */
public class WVideoPlugin extends Plugin {

    /**
     * SphereRenderer drawn from the video's external OES texture.
     */
    static class VideoRenderer extends SphereRenderer {
        @Override
        protected boolean useOesTexture() {
            return true;
        }
    }

    SphereRenderer model;
    VideoPlane plane;
    private boolean loaded;

    public WVideoPlugin(PanoPlayer player) {
        super(player);
    }

    @Override
    public void SetPanoData(PanoramaData data) {
        super.SetPanoData(data);
        // VideoRenderer makes the base program sample an external OES texture instead of a 2D one.
        model = new VideoRenderer();
        model.buildMesh(data.image);
        panoplayer.setMode(model);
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
        // The field is cleared before releasing, so a second call finds null and does nothing.
        VideoPlane old = plane;
        if (old != null) {
            plane = null;
            old.release(panoplayer.events);
        }
    }

    /**
     * Called just before the base draw of each frame: binds the newest video frame to unit 0 and,
     * once prepared, gives the image the video's size.
     */
    public void startdraw() {
        // Enabled even with no plane, so the disable in enddraw always has a matching enable.
        GLES20.glEnable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        VideoPlane p = plane;
        if (p != null) {
            p.draw();
            // A width of 0 means the size is not known yet; an image that already has a width
            // keeps it.
            if (panoramaData.image.width == 0 && p.isPrepared()) {
                panoramaData.image.width = p.getVideoWidth();
                panoramaData.image.height = p.getVideoHeight();
            }
        }
    }

    /** Called just after the base draw of each frame. */
    public void enddraw() {
        GLES20.glDisable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        VideoPlane p = plane;
        // Reports loaded once per scene, as soon as the player is prepared; no model setup is
        // waited for here.
        if (p != null && p.isPrepared() && !loaded) {
            loaded = true;
            panoplayer.notifyPanoOnLoaded();
        }
    }
}
