package com.player.engine;

import android.media.MediaPlayer;
import android.opengl.GLES20;

/**
 * One video stream of a four-stream sphere, with its player controls and its external-OES video
 * texture.
 */
public class VideoPlane {

    protected MediaPlayer mediaPlayer;
    protected int textureId;
    protected boolean prepared;
    protected int bufferingPercent;

    public int getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    public int getBufferingTime() {
        return getDuration() * bufferingPercent / 100;
    }

    public int getBufferingPercent() {
        return bufferingPercent;
    }

    public void pause() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.pause();
        }
    }

    public void stop() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
        }
    }

    public void start() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        }
    }

    public void seekTo(int ms) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(ms);
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Binds the video texture; the caller has enabled GL_TEXTURE_EXTERNAL_OES (36197).
     */
    public void draw() {
        if (textureId != 0) {
            GLES20.glBindTexture(36197, textureId);
        }
    }
}
