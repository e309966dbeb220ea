/*
 * Plays one background track through Android's MediaPlayer, keeping the same
 * Stop/Playing/Pause/None states as the ijk implementation in the inherited state field. Here the
 * constructor loads the source and starts asynchronous preparation, so start never initialises
 * anything itself. A start made before preparation only records startRequested; onPrepared then
 * begins playback if that flag or the track's autoplay flag is set. After release the player field
 * stays null, so start, stop and pause all return false.
 */
package com.player.panoplayer.music.impl;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.player.data.panoramas.BackMusic;
import com.player.panoplayer.music.AbsMusicPlayer;
import com.player.panoplayer.music.Type;
import com.player.util.DLog;

public class SysMediaPlayer extends AbsMusicPlayer implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {
    private static final String TAG = "SysMediaPlayer";
    public MediaPlayer mediaPlayer;
    private BackMusic music;
    private float mLeftVolume;
    private float mRightVolume;
    /**
     * Remembers a start attempted before preparation finished; onPrepared reads it and clears it.
     */
    private boolean startRequested = false;
    private boolean prepared = false;
    public Type musicType;
    public String name;
    public boolean isLoop;
    public Context mContext;

    public SysMediaPlayer(Context context, BackMusic music, String name, boolean isLoop, Type musicType) {
        mContext = context;
        this.music = music;
        this.musicType = musicType;
        this.name = name;
        // music must be non-null; its volume seeds both channels and is applied again in
        // onPrepared.
        mLeftVolume = music.volume;
        mRightVolume = music.volume;
        state = PlayerState.Stop;
        this.isLoop = isLoop;

        // Preparation begins at once, so playback may already be ready by the time a caller starts
        // it.
        initPlayer();
    }

    @Override
    public String getId() {
        return name;
    }

    /**
     * 初始化阶段
     */
    @Override
    public void initPlayer() {
        try {
            // Each call builds a fresh MediaPlayer; in this class it is called only from the
            // constructor.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(music.url);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setLooping(isLoop);
            mediaPlayer.prepareAsync();

        } catch (Exception e) {
            // Any setup error is logged and swallowed; prepared then stays false, so later starts
            // return false.
            DLog.e(TAG, e);
        }
    }

    /**
     * 开始播放背景音乐
     *
     * @return 如果不能播放背景音乐返回false，否定为true
     */
    @Override
    public boolean startBackgroundMusic() {
        startRequested = true;
        // There is no initPlayer call here; this relies on the constructor having started
        // preparation.
        if (mediaPlayer != null && prepared && !isPlaying()) {
            mediaPlayer.start();
            state = PlayerState.Playing;
            DLog.i(TAG, "startBackgroundMusic");
            return true;
        } else {
            return false;
        }
    }

    /**
     * 停止播放背景音乐,与pause的区别是stop状态会初定义位置
     *
     * @return 如果不能停止背景音乐返回false，否定为true
     */
    @Override
    public boolean stopBackgroundMusic() {
        if (mediaPlayer != null && isPlaying()) {
            // Pause and rewind are used instead of MediaPlayer.stop, which would force a new
            // prepare before the next start.
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
            state = PlayerState.Stop;
            DLog.i(TAG, "stopBackgroundMusic");
            return true;
        }
        return false;
    }

    /**
     * 暂停播放背景音乐,暂停不会初定义位置播放
     *
     * @return 如果不能暂停背景音乐返回false，否定为true
     */
    @Override
    public boolean pauseBackgroundMusic() {
        if (mediaPlayer != null && isPlaying()) {
            mediaPlayer.pause();
            state = PlayerState.Pause;
            return true;
        } else {
            return false;
        }
    }

    /**
     * 恢复播放背景音乐
     */
    @Override
    public boolean resumeBackgroundMusic() {
        // Only a paused player resumes; a stopped one stays stopped.
        if (state == PlayerState.Pause) {
            return startBackgroundMusic();
        }
        return false;
    }


    /**
     * 是否播放中
     */
    synchronized public boolean isPlaying() {
        if (state == PlayerState.Playing) {
            return true;
        }
        return false;
    }

    /**
     * 释放播放器资源
     */
    @Override
    public void release() {
        if (mediaPlayer != null) {
            // Stopping before release ends playback; state None then keeps resume from doing
            // anything.
            mediaPlayer.stop();
            mediaPlayer.release();
            state = PlayerState.None;
            mediaPlayer = null;
        }
    }

    /**
     * 设置音量
     */
    @Override
    public void setBackgroundVolume(float volume) {
        mRightVolume = volume;
        mLeftVolume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(mLeftVolume, mRightVolume);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mediaPlayer != null) {
            prepared = true;
            setBackgroundVolume(music.volume);
            if (music.isautoplay || startRequested) {
                // Starts through mp directly rather than through startBackgroundMusic, so
                // startRequested is cleared here and the state is set by hand.
                mp.start();
                startRequested = false;
                state = PlayerState.Playing;
            } else {
                // Left prepared, so a later start can play it.
                state = PlayerState.Stop;
            }
        }
    }

    /**
     * Returning true tells MediaPlayer the error was handled, so it does not go on to call an
     * OnCompletionListener.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        DLog.e(TAG, "onError() :"
                + "what-->" + what
                + "\textra-->" + extra);
        return true;
    }
}
