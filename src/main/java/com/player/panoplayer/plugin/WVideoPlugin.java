package com.player.panoplayer.plugin;

import android.opengl.GLES20;

import com.player.data.panoramas.PanoramaData;
import com.player.engine.PanoEvent;
import com.player.engine.VideoPlane;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.Plugin;
import com.player.render.SphereRenderer;

/**
 * Plays a wide-angle video (image type "wvideo") on SphereRenderer's wide-angle mesh.
 */
public class WVideoPlugin extends Plugin {

    private static final String VERTEX_SHADER =
            "uniform mat4 uMatrix;\n"
            + "uniform float uScale;\n"
            + "attribute vec2 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = uMatrix * vec4(aPosition * uScale, 0.0, 1.0);\n"
            + "  vTexCoord = aTexCoord;\n"
            + "}\n";
    // Video frames are stored top row first, as the bitmaps the mesh's UVs are made for.
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTexCoord);\n"
            + "}\n";

    /**
     * SphereRenderer drawn with an external OES sampler; the program is built on the first draw.
     */
    static class VideoRenderer extends SphereRenderer {
        @Override
        protected void draw(float[] mvpMatrix) {
            if (programHandle == 0) {
                programHandle = GLES20.glCreateProgram();
                GLES20.glAttachShader(programHandle, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
                GLES20.glAttachShader(programHandle, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
                GLES20.glLinkProgram(programHandle);
                positionHandle = GLES20.glGetAttribLocation(programHandle, "aPosition");
                texCoordHandle = GLES20.glGetAttribLocation(programHandle, "aTexCoord");
                matrixHandle = GLES20.glGetUniformLocation(programHandle, "uMatrix");
                scaleHandle = GLES20.glGetUniformLocation(programHandle, "uScale");
                textureHandle = GLES20.glGetUniformLocation(programHandle, "sTexture");
            }
            GLES20.glUseProgram(programHandle);
            super.draw(mvpMatrix);
        }

        private static int shader(int type, String source) {
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            return shader;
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
        final VideoPlane old = plane;
        if (old != null) {
            plane = null;
            old.release();
            panoplayer.events.add(new PanoEvent() {
                @Override
                public void run() {
                    old.deleteTexture();
                }
            });
        }
    }

    /** Called just before the base draw of each frame: binds the newest video frame to unit 0. */
    public void startdraw() {
        // GL_TEXTURE_EXTERNAL_OES
        GLES20.glEnable(36197);
        if (plane != null) {
            plane.draw();
        }
    }

    /** Called just after the base draw of each frame. */
    public void enddraw() {
        GLES20.glDisable(36197);
        VideoPlane p = plane;
        if (p != null && p.isPrepared() && !loaded) {
            loaded = true;
            panoplayer.notifyPanoOnLoaded();
        }
    }
}
