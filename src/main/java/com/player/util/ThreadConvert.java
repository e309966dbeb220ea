package com.player.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.player.panoplayer.IPanoPlayerVideoPluginListener;
import com.player.panoplayer.PanoPlayer;

/**
 * Wraps listeners so their callbacks run on the main thread, whatever thread the plugin calls
 * from.
 */
public class ThreadConvert {

    /**
     * The wrapper drops the calls when listener is null.
     */
    public static IPanoPlayerVideoPluginListener convertVideo(Context context,
            final IPanoPlayerVideoPluginListener listener) {
        final Handler handler = new Handler(context != null ? context.getMainLooper() : Looper.getMainLooper());
        return new IPanoPlayerVideoPluginListener() {
            @Override
            public void PluginVideoOnInit() {
                if (listener == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.PluginVideoOnInit();
                    }
                });
            }

            @Override
            public void PluginVideoOnStatusChanged(final PanoPlayer.PanoVideoPluginStatus status) {
                if (listener == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.PluginVideoOnStatusChanged(status);
                    }
                });
            }

            @Override
            public void PluginVideoOnProgressChanged(final int curTime, final int bufTime, final int maxTime) {
                if (listener == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.PluginVideoOnProgressChanged(curTime, bufTime, maxTime);
                    }
                });
            }

            @Override
            public void PluginVideoOnSeekFinished() {
                if (listener == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.PluginVideoOnSeekFinished();
                    }
                });
            }

            @Override
            public void PluginVideOnPlayerError(final PanoPlayer.PanoPlayerErrorStatus status, final String errorMessage) {
                if (listener == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.PluginVideOnPlayerError(status, errorMessage);
                    }
                });
            }
        };
    }
}
