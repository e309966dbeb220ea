package com.player.util;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.player.panoplayer.IPanoPlayerVideoPluginListener;
import com.player.panoplayer.PanoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThreadConvertTest {
    private final List<String> events = new ArrayList<>();

    private void add(String event) {
        events.add(event + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main"));
    }

    private void callAll(IPanoPlayerVideoPluginListener l) {
        l.PluginVideoOnInit();
        l.PluginVideoOnStatusChanged(PanoPlayer.PanoVideoPluginStatus.VIDEO_STATUS_PLAYING);
        l.PluginVideoOnProgressChanged(1, 2, 3);
        l.PluginVideoOnSeekFinished();
        l.PluginVideOnPlayerError(PanoPlayer.PanoPlayerErrorStatus.ERRORSTATUS_FORMAT, "bad");
    }

    @Test
    public void callbacksFromAnyThreadRunOnTheMainLooperAndNullListenerIsDropped() throws Exception {
        final IPanoPlayerVideoPluginListener wrapper = ThreadConvert.convertVideo(RuntimeEnvironment.getApplication(),
                new IPanoPlayerVideoPluginListener() {
                    public void PluginVideoOnInit() { add("init"); }
                    public void PluginVideoOnStatusChanged(PanoPlayer.PanoVideoPluginStatus s) { add(s.name()); }
                    public void PluginVideoOnProgressChanged(int c, int b, int m) { add(c + "/" + b + "/" + m); }
                    public void PluginVideoOnSeekFinished() { add("seek"); }
                    public void PluginVideOnPlayerError(PanoPlayer.PanoPlayerErrorStatus s, String m) { add(s.name() + " " + m); }
                });
        Thread thread = new Thread(() -> callAll(wrapper));
        thread.start();
        thread.join();
        assertEquals(0, events.size());
        ShadowLooper.idleMainLooper();
        assertEquals("[init, VIDEO_STATUS_PLAYING, 1/2/3, seek, ERRORSTATUS_FORMAT bad]", events.toString());

        callAll(ThreadConvert.convertVideo(null, null));
        ShadowLooper.idleMainLooper();
        assertEquals(5, events.size());
    }
}
