package com.player.panoplayer.music;

/**
 * Base of the music players that MusicManager keeps by id.
 */
public abstract class AbsMusicPlayer {

    public enum PlayerState {
        None,
        Stop,
        Playing,
        Pause
    }

    /**
     * Starts as None; only the subclasses change it.
     */
    protected PlayerState state = PlayerState.None;

    /** Key of this player in MusicManager. */
    public abstract String getId();

    /** Creates and prepares the native player. */
    public abstract void initPlayer();

    /** @return true when playback starts */
    public abstract boolean startBackgroundMusic();

    /** Pauses and rewinds to 0. @return true only if it was playing */
    public abstract boolean stopBackgroundMusic();

    public abstract boolean pauseBackgroundMusic();

    public abstract boolean resumeBackgroundMusic();

    /**
     * Frees the native player; initPlayer has to run again before it can play.
     */
    public abstract void release();

    public abstract void setBackgroundVolume(float volume);
}
