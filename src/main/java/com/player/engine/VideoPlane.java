/*
 * Wraps one IjkMediaPlayer that decodes url into a SurfaceTexture over an external OES texture, so
 * draw can bind the newest video frame. The constructor opens and prepares the player at once.
 * onPrepared starts playback, or first seeks to a saved position, and starts a progress tick on
 * the main looper every second. Player callbacks become listener status events. onError either
 * reopens with software decoding at the saved position or reports the error. draw makes the
 * texture and Surface lazily on the GL thread and hands them to whichever player is current, so
 * open and draw may come in either order. release frees the player and surface, but the texture
 * must be deleted on the GL thread through the queued event.
 */
package com.player.engine;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.player.panoplayer.IPanoPlayerVideoPluginListener;
import com.player.panoplayer.OptionValue;
import com.player.panoplayer.PanoPlayer.PanoPlayerErrorStatus;
import com.player.panoplayer.PanoPlayer.PanoVideoPluginStatus;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * One video stream played by ijkplayer into a SurfaceTexture on an external OES texture, with its
 * player controls. Init, status, progress, seek and error events go to the listener, if any.
 */
public class VideoPlane implements IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnSeekCompleteListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, SurfaceTexture.OnFrameAvailableListener {

    /**
     * Milliseconds between progress reports.
     */
    private static final int PROGRESS_INTERVAL = 1000;

    /**
     * Offset from GL_TEXTURE0 of the unit that draw binds to.
     */
    private final int unit;
    private final String url;
    private final List<OptionValue> options;
    private final IPanoPlayerVideoPluginListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected IjkMediaPlayer mediaPlayer;
    protected int textureId;
    protected volatile boolean prepared;
    protected int bufferingPercent;
    private boolean stopped;
    // Where the next prepare goes on from (-1: where the player starts); that seek is not reported.
    private int startPosition = -1;
    /**
     * True while the seek that follows a prepare is pending; onSeekComplete then starts playback
     * instead of reporting the seek.
     */
    private boolean ownSeek;
    /**
     * Set from the options in open and cleared by the software fallback.
     */
    private boolean hardcodec;
    /**
     * Set after the first hardware format error and never cleared, so every later open forces
     * mediacodec off.
     */
    private boolean softwareOnly;
    private PanoVideoPluginStatus status;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    /**
     * Set by onFrameAvailable and cleared by draw when it latches the frame.
     */
    private volatile boolean frameAvailable;

    /**
     * Reports only while prepared and playing, but reposts itself every time, so it keeps ticking
     * each second until release removes it.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (prepared && status == PanoVideoPluginStatus.VIDEO_STATUS_PLAYING && listener != null) {
                listener.PluginVideoOnProgressChanged(getCurrentPosition(), getBufferingTime(), getDuration());
            }
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    /**
     * Opens url at once and plays it when prepared. unit is the texture unit draw binds to.
     */
    public VideoPlane(int unit, String url, List<OptionValue> options, IPanoPlayerVideoPluginListener listener) {
        this.unit = unit;
        this.url = url;
        this.options = options;
        this.listener = listener;
        // PluginVideoOnInit goes out before open, so the listener sees init before any error that
        // open reports at once.
        if (listener != null) {
            listener.PluginVideoOnInit();
        }
        open();
    }

    /**
     * Synchronized with draw and release: either draw's surface already exists and is attached
     * below, or draw attaches it to this player afterwards.
     */
    private synchronized void open() {
        mediaPlayer = new IjkMediaPlayer();
        hardcodec = false;
        if (options != null) {
            for (OptionValue option : options) {
                if (option == null || !option.isValidate()) {
                    continue;
                }
                int category = category(option);
                // Long-typed options are set as numbers; a non-numeric value throws
                // NumberFormatException out of open, outside the try below.
                if (option.optionValueType == Long.class) {
                    mediaPlayer.setOption(category, option.key, Long.parseLong(option.value));
                } else {
                    mediaPlayer.setOption(category, option.key, option.value);
                }
                // Any player-category mediacodec value other than "0" counts as hardware decoding,
                // for example "1".
                if (category == IjkMediaPlayer.OPT_CATEGORY_PLAYER && "mediacodec".equals(option.key)) {
                    hardcodec = !"0".equals(option.value);
                }
            }
        }
        // After a fallback, mediacodec is set to 0 after the option list, overriding the value
        // from the list.
        if (softwareOnly && hardcodec) {
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
            hardcodec = false;
        }
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        // On a reopen the surface from draw already exists and must be attached to the new player.
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            error(PanoPlayerErrorStatus.ERRORSTATUS_NERWORK, String.valueOf(e.getMessage()));
        } catch (RuntimeException e) {
            error(PanoPlayerErrorStatus.ERRORSTATUS_FORMAT, String.valueOf(e.getMessage()));
        }
    }

    private static int category(OptionValue option) {
        switch (option.optionType) {
            case OPT_CATEGORY_FORMAT:
                return IjkMediaPlayer.OPT_CATEGORY_FORMAT;
            case OPT_CATEGORY_CODEC:
                return IjkMediaPlayer.OPT_CATEGORY_CODEC;
            case OPT_CATEGORY_SWS:
                return IjkMediaPlayer.OPT_CATEGORY_SWS;
            default:
                return IjkMediaPlayer.OPT_CATEGORY_PLAYER;
        }
    }

    /**
     * The callbacks are detached before release. Clearing stopped keeps a later start from
     * re-preparing a player that is gone.
     */
    private synchronized void closePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.resetListeners();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        stopped = false;
    }

    private void setStatus(PanoVideoPluginStatus s) {
        status = s;
        if (listener != null) {
            listener.PluginVideoOnStatusChanged(s);
        }
    }

    private void error(PanoPlayerErrorStatus errorStatus, String message) {
        prepared = false;
        if (listener != null) {
            listener.PluginVideOnPlayerError(errorStatus, message);
        }
    }

    public int getCurrentPosition() {
        return mediaPlayer != null && prepared ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mediaPlayer != null && prepared ? (int) mediaPlayer.getDuration() : 0;
    }

    /**
     * For example, a 60000 ms duration at 25 % buffered gives 15000 ms; before prepare the
     * duration is 0, so the result is 0.
     */
    public int getBufferingTime() {
        return getDuration() * bufferingPercent / 100;
    }

    public int getBufferingPercent() {
        return bufferingPercent;
    }

    public int getVideoWidth() {
        return mediaPlayer != null && prepared ? mediaPlayer.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return mediaPlayer != null && prepared ? mediaPlayer.getVideoHeight() : 0;
    }

    /** Whether the hardware decoder is in use ("mediacodec" player option, until it fails). */
    public boolean isHardcodec() {
        return hardcodec;
    }

    public int getTextureId() {
        return textureId;
    }

    public void pause() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.pause();
            setStatus(PanoVideoPluginStatus.VIDEO_STATUS_PAUSE);
        }
    }

    /** Stops the player; a later start prepares it again and plays from the beginning. */
    public void stop() {
        // The player is kept but no longer prepared, so start can prepare it again.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.stop();
            prepared = false;
            stopped = true;
            setStatus(PanoVideoPluginStatus.VIDEO_STATUS_STOP);
        }
    }

    public void start() {
        if (mediaPlayer == null) {
            return;
        }
        if (prepared) {
            mediaPlayer.start();
            setStatus(PanoVideoPluginStatus.VIDEO_STATUS_PLAYING);
        } else if (stopped) {
            stopped = false;
            startPosition = 0;
            mediaPlayer.prepareAsync();
        }
    }

    public void seekTo(int ms) {
        // Ignored before prepare; a completed user seek is reported through
        // PluginVideoOnSeekFinished.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(ms);
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * GL thread: makes the texture and the player's surface on first use, takes the newest frame
     * and binds the texture to this plane's unit. The caller has enabled GL_TEXTURE_EXTERNAL_OES.
     */
    public synchronized void draw() {
        // textureId 0 means no texture yet, because glGenTextures never returns 0 as a name.
        if (textureId == 0) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            textureId = ids[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // External OES textures allow only clamp-to-edge wrapping.
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(this);
            surface = new Surface(surfaceTexture);
            // mediaPlayer is null only between a close and an open, and open then attaches this
            // surface itself.
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(surface);
            }
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // updateTexImage must run with the GL context current and latches only the newest frame,
        // so frames that arrive between two draws are skipped.
        if (frameAvailable && surfaceTexture != null) {
            frameAvailable = false;
            surfaceTexture.updateTexImage();
        }
    }

    /** Releases the player and its surface; safe to call more than once. */
    public synchronized void release() {
        // Without this the progress tick would keep reposting itself on the main looper.
        handler.removeCallbacks(progress);
        closePlayer();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    /** Releases the player now and queues the texture's deletion for the GL thread. */
    public void release(Collection<PanoEvent> glEvents) {
        release();
        // GL objects can be deleted only with the context current, so the deletion waits for the
        // GL thread to run the queued event.
        glEvents.add(new PanoEvent() {
            @Override
            public void run() {
                deleteTexture();
            }
        });
    }

    /** GL thread, after release: frees the texture. */
    private void deleteTexture() {
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[] {textureId}, 0);
            textureId = 0;
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        frameAvailable = true;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // The listener sees PREPARED before PLAYING.
        prepared = true;
        setStatus(PanoVideoPluginStatus.VIDEO_STATUS_PREPARED);
        // A saved position exists after a software fallback (where playback was) or after a start
        // that follows stop (0).
        if (startPosition >= 0) {
            // starts when the seek is done
            ownSeek = true;
            mediaPlayer.seekTo(startPosition);
            startPosition = -1;
        } else {
            start();
        }
        // Removing first keeps a re-prepare from starting a second ticking chain.
        handler.removeCallbacks(progress);
        handler.post(progress);
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        setStatus(PanoVideoPluginStatus.VIDEO_STATUS_FINISH);
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        // Only stored for getBufferingTime and getBufferingPercent; no event is sent.
        bufferingPercent = percent;
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        if (ownSeek) {
            ownSeek = false;
            start();
        } else if (listener != null) {
            listener.PluginVideoOnSeekFinished();
        }
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
            setStatus(PanoVideoPluginStatus.VIDEO_STATUS_BUFFER_EMPTY);
        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END
                && status == PanoVideoPluginStatus.VIDEO_STATUS_BUFFER_EMPTY) {
            setStatus(PanoVideoPluginStatus.VIDEO_STATUS_PLAYING);
        }
        return true;
    }

    /**
     * I/O and timeout errors are network errors, the rest format errors. A format error while the
     * hardware decoder is on switches to software decoding and goes on from the same place.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        boolean network = what == IMediaPlayer.MEDIA_ERROR_IO || extra == IMediaPlayer.MEDIA_ERROR_IO
                || what == IMediaPlayer.MEDIA_ERROR_TIMED_OUT || extra == IMediaPlayer.MEDIA_ERROR_TIMED_OUT;
        // Example: a decoder error at 42000 ms with mediacodec on reopens the player in software
        // mode; the status goes HW_TO_AVCODEC, then PREPARED, then PLAYING once the seek to 42000
        // completes.
        if (!network && hardcodec) {
            // Read before closePlayer clears prepared; an error during prepare saves 0, so
            // playback restarts from the start.
            startPosition = getCurrentPosition();
            softwareOnly = true;
            closePlayer();
            setStatus(PanoVideoPluginStatus.VIDEO_STATUS_HW_TO_AVCODEC);
            open();
        } else {
            error(network ? PanoPlayerErrorStatus.ERRORSTATUS_NERWORK : PanoPlayerErrorStatus.ERRORSTATUS_FORMAT,
                    "what " + what + ", extra " + extra);
        }
        // true tells the player that the error was handled here.
        return true;
    }
}
