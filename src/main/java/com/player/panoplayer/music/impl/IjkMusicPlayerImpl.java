/*
 * Plays one background track through the ijk media player, tracking Stop, Playing, Pause and None
 * in the inherited state field. Nothing is loaded at construction: startBackgroundMusic calls
 * initPlayer lazily, and initPlayer prepares the source asynchronously. A start made before
 * preparation finishes sets startRequested. onPrepared later acts on that flag or on the track's
 * autoplay flag. Stop is a pause plus a rewind, so the native player stays prepared and can
 * restart without reloading.
 */
package com.player.panoplayer.music.impl;

import android.content.Context;
import android.net.Uri;

import com.player.data.panoramas.BackMusic;
import com.player.panoplayer.music.AbsMusicPlayer;
import com.player.panoplayer.music.Type;
import com.player.util.DLog;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkMusicPlayerImpl extends AbsMusicPlayer implements IMediaPlayer.OnPreparedListener {
    private static final String TAG = IjkMusicPlayerImpl.class.getSimpleName();

    private IjkMediaPlayer mBgMusic;
    private BackMusic music;
    /**
     * Both channels always hold the same value, because setBackgroundVolume writes one volume to
     * each.
     */
    private float mLeftVolume;
    private float mRightVolume;
    /**
     * Set by every start call and read in onPrepared, so a start issued during preparation is not
     * lost.
     */
    private boolean startRequested = false;
    private boolean prepared = false;
    public Type musicType;
    public String name;
    public boolean isLoop;
    public Context mContext;

    public BackMusic getMusic() {
        return music;
    }

    public IjkMusicPlayerImpl(Context context, BackMusic music, String name, boolean isLoop, Type musicType) {
        mContext = context;
        this.music = music;
        this.musicType = musicType;
        this.name = name;
        // music must be non-null; its volume becomes the starting level for both channels.
        mLeftVolume = music.volume;
        mRightVolume = music.volume;
        state = PlayerState.Stop;
        this.isLoop = isLoop;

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
        // Any setup failure is printed and swallowed; prepared then stays false, so later starts
        // return false.
        try {
            // Because of this guard, repeated starts reuse the existing player instead of
            // reloading the source; after release the field is null and a fresh player is built.
            if (mBgMusic == null) {
                prepared = false;
                mBgMusic = new IjkMediaPlayer();
                mBgMusic.setLooping(isLoop);
                Uri uri = Uri.parse(music.url);
                mBgMusic.setDataSource(mContext, uri);
                mBgMusic.setOnPreparedListener(this);
                mBgMusic.prepareAsync();
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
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
        initPlayer();
        // Before onPrepared fires this returns false, but startRequested stays true, so playback
        // begins once preparation completes.
        if (mBgMusic != null && prepared && !isPlaying()) {
            mBgMusic.start();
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
        if (mBgMusic != null && isPlaying()) {
            // Pausing and rewinding to 0 gives stop behaviour while keeping the player prepared
            // for the next start.
            mBgMusic.pause();
            mBgMusic.seekTo(0);
            state = PlayerState.Stop;
            DLog.i(TAG, "stopBackgroundMusic");
            return true;
        } else {
            return false;
        }
    }

    /**
     * 暂停播放背景音乐,暂停不会初定义位置播放
     *
     * @return 如果不能暂停背景音乐返回false，否定为true
     */
    @Override
    public boolean pauseBackgroundMusic() {
        if (mBgMusic != null && isPlaying()) {
            mBgMusic.pause();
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
        return state == PlayerState.Playing;
    }

    /**
     * 释放播放器资源
     */
    @Override
    public void release() {
        // Afterwards, state None makes isPlaying false and turns resume into a no-op; a later
        // start builds a new player through initPlayer.
        if (mBgMusic != null) {
            mBgMusic.resetListeners();

            mBgMusic.release();
            state = PlayerState.None;
            mBgMusic = null;
        }
    }

    /**
     * 设置音量
     */
    @Override
    public void  setBackgroundVolume(float volume) {
        mRightVolume = volume;
        mLeftVolume = volume;
        if (mBgMusic != null) {
            mBgMusic.setVolume(mLeftVolume, mRightVolume);
        }
    }

    @Override
    synchronized public void onPrepared(IMediaPlayer mp) {
        if (mBgMusic != null) {
            prepared = true;
            setBackgroundVolume(music.volume);
            // startBackgroundMusic sets startRequested again, so the flag is cleared only after
            // that call; in the other branch nothing is playing yet, so stop leaves the Stop state
            // unchanged.
            if (music.isautoplay || startRequested) {
                startBackgroundMusic();
                startRequested = false;
            } else {
                stopBackgroundMusic();
            }
        }
    }
}
