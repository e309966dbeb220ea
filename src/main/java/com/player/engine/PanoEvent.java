package com.player.engine;

/**
 * A task queued in GLPlayerView.events and run on the GL thread before the next frame.
 */
public interface PanoEvent {
    /**
     * Runs on the GL thread, so it may make GLES20 calls.
     */
    void run();
}
